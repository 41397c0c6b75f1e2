package com.valtavo.smartagent.model.events

import com.valtavo.smartagent.view.server.ServerModel

/**
 * How to Use:
 *
 * Event Observer in activity:
 *
 * @Subscribe(threadMode = ThreadMode.MAIN)
 * fun onEvent(event: UpdateStatusBarSettingsEvent) {
 *     doSomething(event.item)
 * }
 */
class UpdateStatusBarSettingsEvent(val item: ServerModel)
