/*
 * Holds app-wide settings as one mutable, Serializable object made of nullable strings and string
 * lists. Values that act as counts, minutes, prices or "1"-style switches are kept as text, so
 * each reader must parse them and cope with null or non-numeric text. Fields with a default keep
 * it until something assigns over them, and the rest start as null. Java serialization of an
 * instance works because String and ArrayList are serializable too.
 */
package com.zentenix.notchscreenview.Models

import java.io.Serializable

class ModelDetailApp : Serializable {
    /**
     * Fields declared with =null hold nothing until assigned, so every read must handle null.
     */
    var showlanguage: String?=null
    var trialdayscount: String?=null
    var livefootbaseurl:String?=null
    var livecribaseurl:String?=null
    var livecriscoremodule:String?=null
    var livecricountries:String?=null
    var removedLegacyConfig01: String? = null
    var removedLegacyConfig02: String? = null
    var removedLegacyConfig03: String? = null
    var removedLegacyConfig04: String? = null
    var removedLegacyConfig05: String?=null
    var removedLegacyConfig06: String? = null
    var removedLegacyConfig07: String? = null
    var removedLegacyConfig08: String? = null
    var removedLegacyConfig09: String? = null
    var removedLegacyConfig10: String?=null
    var removedLegacyConfig11: String?=null
    var removedLegacyConfig12: String? = null
    /**
     * Unlike its neighbours, this one starts as "1" rather than null.
     */
    var removedLegacyConfig13: String?="1"
    var removedLegacyConfig15: String?=null
    var removedLegacyConfig16: String?=null
    var removedLegacyConfig17: String?=null
    var removedLegacyConfig19: String?=null
    var removedLegacyConfig20: String?=null
    var removedLegacyConfig21: String?=null
    var removedLegacyConfig22: String?=null
    var removedLegacyConfig23: String?=null
    var removedLegacyConfig24: String?=null
    var removedLegacyConfig25: String?=null
    var removedLegacyConfig26: String?=null
    var removedLegacyConfig27: String?=null
    var removedLegacyConfig28: String?=null
    var privacy: String? = null
    /**
     * List fields are non-null in Kotlin and start as empty mutable lists, so an unset list reads
     * as empty rather than null.
     */
    var removedLegacyConfig29: ArrayList<String> = ArrayList<String>()
    var removedLegacyConfig31: ArrayList<String> = ArrayList<String>()
    var removedLegacyConfig32: ArrayList<String> = ArrayList<String>()
    var removedLegacyConfig30: ArrayList<String> = ArrayList<String>()
    var counter: String? = null
    var appscreennumber: String? = null
    var forceupdatelist:ArrayList<String> = ArrayList<String>()
    var noupdatelist:ArrayList<String> = ArrayList<String>()
    var removedLegacyConfig33: String? = null
    var removedLegacyConfig34: String?=null
    var removedLegacyConfig35: String?=null
    var removedLegacyConfig36: String?=null
    var removedLegacyConfig37: String?=null
    var removedLegacyConfig38: String? = null
    var latestversion: String? = null
    var removedLegacyConfig40: String? = null
    var removedLegacyConfig41: String? = null
    /**
     * showpurchaseweekday defaults to an empty string, not null, so a null check alone will not
     * treat it as unset.
     */
    var showpurchasefirsttime:String?="2"
    var showpurchaseweekday:String?=""
    var premiumscreenintervalday:String?="0"
    var expirynotificationhour:String?=null
    var removedLegacyConfig43: String? = null
    var removedLegacyConfig44: String? = null
    var removedLegacyConfig45: String? = null
    var removedLegacyConfig46: String? = null
    var removedLegacyConfig47: String?=null
    var removedLegacyConfig14:String?="1"
    var callendlayoutshow:String?="1"
    /**
     * Interval and per-day limits are text ("60", "3") and have to be converted to numbers before
     * any arithmetic.
     */
    var callendlayoutintervalminutes:String?="60"
    var callendlayoutperday:String?="3"
    var callendlayoutoneverycall:String?="1"
    var removedLegacyConfig39:String?="fb"
    var removedLegacyConfig18:String?="1"
    var showexit:String?="1"
    /**
     * Prices are plain digit strings with no currency or decimal part.
     */
    var weeklyprice: String? = "39"
    var monthlyprice: String? = "49"
    var yearlyprice: String? = "149"
    var lifetimeprice: String? = "700"
    /**
     * The defaults match 35% and 50% off the lifetime default (700 × 0.65 = 455, 700 × 0.5 = 350),
     * but nothing here recomputes them when lifetimeprice changes.
     */
    var lifetime35perdiscountprice: String? = "455"
    var lifetime50perdiscountprice: String? = "350"
    var whatsnewaftercall: String? = "1"
    var removedLegacyConfig42: String? = "2"
    var newyearrange: String? = null
    var christmasrange: String? = null
    /**
     * Values such as "6M" and "160K" carry suffixes, so they do not parse as numbers and suit
     * display only.
     */
    var totalusers: String? = "6M"
    var totalratings: String? = "4.5"
    var totalreviews: String? = "160K"
    var preventunknownapk: String? = "1"

    var aiextrakeylist:ArrayList<String> = ArrayList<String>()
    var aiwebextrakeylist:ArrayList<String> = ArrayList<String>()

    /**
     * Treat counts are display strings with "k+" or "+" suffixes rather than numbers.
     */
    var coffeetreatcount: String? = "1.2k+"
    var burgertreatcount: String? = "500+"
    var pizzatreatcount: String? = "300+"
    var desserttreatcount: String? = "100+"
    var specialmealtreatcount: String? = "50+"
    var teamdinnertreatcount: String? = "50+"
    var celebrationtreatcount: String? = "10+"
    /**
     * totaltreats is set on its own and is not summed from the counts above.
     */
    var totaltreats: String? = "2k+"
}
