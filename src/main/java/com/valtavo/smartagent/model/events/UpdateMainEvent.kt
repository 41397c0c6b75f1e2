package com.valtavo.smartagent.model.events

/**
 * How to Use:
 *
 * @Subscribe(threadMode = ThreadMode.MAIN)
 * fun onEvent(current: UpdateMainEvent) {
 *
 * }
 *
 */
class UpdateMainEvent
