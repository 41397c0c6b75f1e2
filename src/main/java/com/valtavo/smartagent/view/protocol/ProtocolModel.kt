/*
 * Pairs a protocol's display name with an optional icon resource.
 */
package com.valtavo.smartagent.view.protocol

class ProtocolModel(val name: String="",val img:Int?=null)
