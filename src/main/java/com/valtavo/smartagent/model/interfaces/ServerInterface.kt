package com.valtavo.smartagent.model.interfaces

/**
 * Selection, config, file path, address and country have setters, so one server object is updated
 * in place.
 */
interface ServerInterface {
    fun getName(): String
    fun getPersianName(): String
    fun getServerType(): String
    fun getCountry(): String
    fun getCountryFa(): String
    fun getOpenVpnUrl(): String
    fun getServerAddress(): String
    fun getPingAddress(): String
    fun getCountryIcon(): Int
    fun isAvailable(): Boolean
    fun isSelected(): Boolean
    fun setSelected(selected: Boolean)
    fun getServerConfig(): String
    fun setServerConfig(config: String)
    fun getVpnFilePath(): String
    fun setVpnFilePath(path: String)
    fun getAddress(): String
    fun setAddress(address: String)
    fun setCountry(country: String)
    fun setCountryFa(countryFa: String)
    /**
     * isOpenVpn, isIkev2 and isCisco let callers branch on protocol.
     */
    fun isOpenVpn(): Boolean
    fun isIkev2(): Boolean
    fun isCisco(): Boolean
}
