/*
 * Checks that UserModel reads the server's words case-blind: isExpired is true for "true" and
 * "TRUE" but not for "false", empty or "yes", and isOk is true for any casing of "foundok" only.
 */
package com.valtavo.smartagent

import com.valtavo.smartagent.model.UserModel

import org.junit.Assert.assertEquals
import org.junit.Test

class UserModelTest {
    @Test
    fun expiredAndOkFollowTheServerWordsInAnyCase() {
        fun user(msg: String, expired: String) = UserModel().also { it.msg = msg; it.expired = expired }
        assertEquals(listOf(true, true, false, false, false), listOf("true", "TRUE", "false", "", "yes").map { user("", it).isExpired() })
        assertEquals(listOf(true, true, false, false), listOf("foundok", "FoundOK", "notfound", "").map { user(it, "").isOk() })
    }
}
