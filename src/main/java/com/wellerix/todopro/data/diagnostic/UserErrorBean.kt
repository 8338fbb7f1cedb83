package com.wellerix.todopro.data.diagnostic

/**
 * A sync error report as written to the remote database: who, when, what, and the device.
 */
class UserErrorBean {
    var id: String? = null
    var userEmail: String? = null
    var userFecha: Long = 0
    var observacion: String? = null
    var fecha: String? = null
    var androidConf: AndroidConf? = null
    var metadata: Metadata? = null

    class AndroidConf {
        var deviceModel: String? = null
        var versionAndroid: String? = null
    }

    class Metadata {
        var versionApp: String? = null
        var versionCode: String? = null
    }
}
