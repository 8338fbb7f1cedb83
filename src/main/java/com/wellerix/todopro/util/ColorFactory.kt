package com.wellerix.todopro.util

import android.graphics.Color
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity
import java.util.Random

/**
 * As a Kotlin object this has a single instance, and its init block runs once, the first time any
 * member is accessed, so the tables are full before any method body runs.
 */
object ColorFactory {
    /**
     * The outer key is a base hex string and the inner map goes from a variant constant to a hex
     * string. In each palette the variant-500 entry maps back to the outer key itself. Only the
     * init block writes to it.
     */
    private val colorTable = HashMap<String, HashMap<Int, String>>()
    /**
     * This is a var only so that init can point it at a fresh map for each palette. colorTable
     * keeps the map reference rather than a copy, so clearing and reusing one map would leave
     * every palette key sharing the last palette's entries. After init it still refers to the
     * final map that was filled.
     */
    private var variantTable = HashMap<Int, String>()

    /**
     * Builds 19 palettes of ten entries each: the base at variant 500 plus variants 50 and 100
     * through 900. Each palette is stored in colorTable before variantTable is pointed at a new
     * map.
     */
    init {
        // The first palette fills the map created by the field initializer, which is why there is
        // no reassignment before this block.
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueBlue)
        variantTable.put(Constants.APColorVariant50, "#E3F2FD")
        variantTable.put(Constants.APColorVariant100, "#BBDEFB")
        variantTable.put(Constants.APColorVariant200, "#90CAF9")
        variantTable.put(Constants.APColorVariant300, "#64B5F6")
        variantTable.put(Constants.APColorVariant400, "#42A5F5")
        variantTable.put(Constants.APColorVariant600, "#1E88E5")
        variantTable.put(Constants.APColorVariant700, "#1976D2")
        variantTable.put(Constants.APColorVariant800, "#1565C0")
        variantTable.put(Constants.APColorVariant900, "#0D47A1")
        colorTable.put(Constants.kColorHexValueBlue, variantTable)

        // A new map has to be assigned here, after the previous one has been stored. Otherwise the
        // next puts would overwrite the palette already placed in colorTable.
        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueRed)
        variantTable.put(Constants.APColorVariant50, "#FFEBEE")
        variantTable.put(Constants.APColorVariant100, "#FFCDD2")
        variantTable.put(Constants.APColorVariant200, "#EF9A9A")
        variantTable.put(Constants.APColorVariant300, "#E57373")
        variantTable.put(Constants.APColorVariant400, "#EF5350")
        variantTable.put(Constants.APColorVariant600, "#E53935")
        variantTable.put(Constants.APColorVariant700, "#D32F2F")
        variantTable.put(Constants.APColorVariant800, "#C62828")
        variantTable.put(Constants.APColorVariant900, "#B71C1C")
        colorTable.put(Constants.kColorHexValueRed, variantTable)

        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValuePink)
        variantTable.put(Constants.APColorVariant50, "#FCE4EC")
        variantTable.put(Constants.APColorVariant100, "#F8BBD0")
        variantTable.put(Constants.APColorVariant200, "#F48FB1")
        variantTable.put(Constants.APColorVariant300, "#F06292")
        variantTable.put(Constants.APColorVariant400, "#EC407A")
        variantTable.put(Constants.APColorVariant600, "#D81B60")
        variantTable.put(Constants.APColorVariant700, "#C2185B")
        variantTable.put(Constants.APColorVariant800, "#AD1457")
        variantTable.put(Constants.APColorVariant900, "#880E4F")
        colorTable.put(Constants.kColorHexValuePink, variantTable)


        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValuePurple)
        variantTable.put(Constants.APColorVariant50, "#F3E5F5")
        variantTable.put(Constants.APColorVariant100, "#E1BEE7")
        variantTable.put(Constants.APColorVariant200, "#CE93D8")
        variantTable.put(Constants.APColorVariant300, "#BA68C8")
        variantTable.put(Constants.APColorVariant400, "#AB47BC")
        variantTable.put(Constants.APColorVariant600, "#8E24AA")
        variantTable.put(Constants.APColorVariant700, "#7B1FA2")
        variantTable.put(Constants.APColorVariant800, "#6A1B9A")
        variantTable.put(Constants.APColorVariant900, "#4A148C")
        colorTable.put(Constants.kColorHexValuePurple, variantTable)

        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueDeepPurple)
        variantTable.put(Constants.APColorVariant50, "#EDE7F6")
        variantTable.put(Constants.APColorVariant100, "#D1C4E9")
        variantTable.put(Constants.APColorVariant200, "#B39DDB")
        variantTable.put(Constants.APColorVariant300, "#9575CD")
        variantTable.put(Constants.APColorVariant400, "#7E57C2")
        variantTable.put(Constants.APColorVariant600, "#5E35B1")
        variantTable.put(Constants.APColorVariant700, "#512DA8")
        variantTable.put(Constants.APColorVariant800, "#4527A0")
        variantTable.put(Constants.APColorVariant900, "#311B92")
        colorTable.put(Constants.kColorHexValueDeepPurple, variantTable)

        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueIndigo)
        variantTable.put(Constants.APColorVariant50, "#E8EAF6")
        variantTable.put(Constants.APColorVariant100, "#C5CAE9")
        variantTable.put(Constants.APColorVariant200, "#9FA8DA")
        variantTable.put(Constants.APColorVariant300, "#7986CB")
        variantTable.put(Constants.APColorVariant400, "#5C6BC0")
        variantTable.put(Constants.APColorVariant600, "#3949AB")
        variantTable.put(Constants.APColorVariant700, "#303F9F")
        variantTable.put(Constants.APColorVariant800, "#283593")
        variantTable.put(Constants.APColorVariant900, "#1A237E")
        colorTable.put(Constants.kColorHexValueIndigo, variantTable)

        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueLightBlue)
        variantTable.put(Constants.APColorVariant50, "#E1F5FE")
        variantTable.put(Constants.APColorVariant100, "#B3E5FC")
        variantTable.put(Constants.APColorVariant200, "#81D4FA")
        variantTable.put(Constants.APColorVariant300, "#4FC3F7")
        variantTable.put(Constants.APColorVariant400, "#29B6F6")
        variantTable.put(Constants.APColorVariant600, "#039BE5")
        variantTable.put(Constants.APColorVariant700, "#0288D1")
        variantTable.put(Constants.APColorVariant800, "#0277BD")
        variantTable.put(Constants.APColorVariant900, "#01579B")
        colorTable.put(Constants.kColorHexValueLightBlue, variantTable)

        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueCyan)
        variantTable.put(Constants.APColorVariant50, "#E0F7FA")
        variantTable.put(Constants.APColorVariant100, "#B2EBF2")
        variantTable.put(Constants.APColorVariant200, "#80DEEA")
        variantTable.put(Constants.APColorVariant300, "#4DD0E1")
        variantTable.put(Constants.APColorVariant400, "#26C6DA")
        variantTable.put(Constants.APColorVariant600, "#00ACC1")
        variantTable.put(Constants.APColorVariant700, "#0097A7")
        variantTable.put(Constants.APColorVariant800, "#00838F")
        variantTable.put(Constants.APColorVariant900, "#006064")
        colorTable.put(Constants.kColorHexValueCyan, variantTable)

        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueTeal)
        variantTable.put(Constants.APColorVariant50, "#E0F2F1")
        variantTable.put(Constants.APColorVariant100, "#B2DFDB")
        variantTable.put(Constants.APColorVariant200, "#80CBC4")
        variantTable.put(Constants.APColorVariant300, "#4DB6AC")
        variantTable.put(Constants.APColorVariant400, "#26A69A")
        variantTable.put(Constants.APColorVariant600, "#00897B")
        variantTable.put(Constants.APColorVariant700, "#00796B")
        variantTable.put(Constants.APColorVariant800, "#00695C")
        variantTable.put(Constants.APColorVariant900, "#004D40")
        colorTable.put(Constants.kColorHexValueTeal, variantTable)

        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueGreen)
        variantTable.put(Constants.APColorVariant50, "#E8F5E9")
        variantTable.put(Constants.APColorVariant100, "#C8E6C9")
        variantTable.put(Constants.APColorVariant200, "#A5D6A7")
        variantTable.put(Constants.APColorVariant300, "#81C784")
        variantTable.put(Constants.APColorVariant400, "#66BB6A")
        variantTable.put(Constants.APColorVariant600, "#43A047")
        variantTable.put(Constants.APColorVariant700, "#388E3C")
        variantTable.put(Constants.APColorVariant800, "#2E7D32")
        variantTable.put(Constants.APColorVariant900, "#1B5E20")
        colorTable.put(Constants.kColorHexValueGreen, variantTable)

        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueLightGreen)
        variantTable.put(Constants.APColorVariant50, "#F1F8E9")
        variantTable.put(Constants.APColorVariant100, "#DCEDC8")
        variantTable.put(Constants.APColorVariant200, "#C5E1A5")
        variantTable.put(Constants.APColorVariant300, "#AED581")
        variantTable.put(Constants.APColorVariant400, "#9CCC65")
        variantTable.put(Constants.APColorVariant600, "#7CB342")
        variantTable.put(Constants.APColorVariant700, "#689F38")
        variantTable.put(Constants.APColorVariant800, "#558B2F")
        variantTable.put(Constants.APColorVariant900, "#33691E")
        colorTable.put(Constants.kColorHexValueLightGreen, variantTable)

        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueLime)
        variantTable.put(Constants.APColorVariant50, "#F9FBE7")
        variantTable.put(Constants.APColorVariant100, "#F0F4C3")
        variantTable.put(Constants.APColorVariant200, "#E6EE9C")
        variantTable.put(Constants.APColorVariant300, "#DCE775")
        variantTable.put(Constants.APColorVariant400, "#D4E157")
        variantTable.put(Constants.APColorVariant600, "#C0CA33")
        variantTable.put(Constants.APColorVariant700, "#AFB42B")
        variantTable.put(Constants.APColorVariant800, "#9E9D24")
        variantTable.put(Constants.APColorVariant900, "#827717")
        colorTable.put(Constants.kColorHexValueLime, variantTable)

        variantTable = HashMap()
        // Every shade in this palette is a yellow tint, from the lightest at 50 to the darkest
        // at 900.
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueYellow)
        variantTable.put(Constants.APColorVariant50, "#FFFDE7")
        variantTable.put(Constants.APColorVariant100, "#FFF9C4")
        variantTable.put(Constants.APColorVariant200, "#FFF59D")
        variantTable.put(Constants.APColorVariant300, "#FFF176")
        variantTable.put(Constants.APColorVariant400, "#FFEE58")
        variantTable.put(Constants.APColorVariant600, "#FDD835")
        variantTable.put(Constants.APColorVariant700, "#FBC02D")
        variantTable.put(Constants.APColorVariant800, "#F9A825")
        variantTable.put(Constants.APColorVariant900, "#F57F17")
        colorTable.put(Constants.kColorHexValueYellow, variantTable)

        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueAmber)
        variantTable.put(Constants.APColorVariant50, "#FFF8E1")
        variantTable.put(Constants.APColorVariant100, "#FFECB3")
        variantTable.put(Constants.APColorVariant200, "#FFE082")
        variantTable.put(Constants.APColorVariant300, "#FFD54F")
        variantTable.put(Constants.APColorVariant400, "#FFCA28")
        variantTable.put(Constants.APColorVariant600, "#FFB300")
        variantTable.put(Constants.APColorVariant700, "#FFA000")
        variantTable.put(Constants.APColorVariant800, "#FF8F00")
        variantTable.put(Constants.APColorVariant900, "#FF6F00")
        colorTable.put(Constants.kColorHexValueAmber, variantTable)

        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueOrange)
        variantTable.put(Constants.APColorVariant50, "#FFF3E0")
        variantTable.put(Constants.APColorVariant100, "#FFE0B2")
        variantTable.put(Constants.APColorVariant200, "#FFCC80")
        variantTable.put(Constants.APColorVariant300, "#FFB74D")
        variantTable.put(Constants.APColorVariant400, "#FFA726")
        variantTable.put(Constants.APColorVariant600, "#FB8C00")
        variantTable.put(Constants.APColorVariant700, "#F57C00")
        variantTable.put(Constants.APColorVariant800, "#EF6C00")
        variantTable.put(Constants.APColorVariant900, "#E65100")
        colorTable.put(Constants.kColorHexValueOrange, variantTable)

        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueDeepOrange)
        variantTable.put(Constants.APColorVariant50, "#FBE9E7")
        variantTable.put(Constants.APColorVariant100, "#FFCCBC")
        variantTable.put(Constants.APColorVariant200, "#FFAB91")
        variantTable.put(Constants.APColorVariant300, "#FF8A65")
        variantTable.put(Constants.APColorVariant400, "#FF7043")
        variantTable.put(Constants.APColorVariant600, "#F4511E")
        variantTable.put(Constants.APColorVariant700, "#E64A19")
        variantTable.put(Constants.APColorVariant800, "#D84315")
        variantTable.put(Constants.APColorVariant900, "#BF360C")
        colorTable.put(Constants.kColorHexValueDeepOrange, variantTable)

        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueBrown)
        variantTable.put(Constants.APColorVariant50, "#EFEBE9")
        variantTable.put(Constants.APColorVariant100, "#D7CCC8")
        variantTable.put(Constants.APColorVariant200, "#BCAAA4")
        variantTable.put(Constants.APColorVariant300, "#A1887F")
        variantTable.put(Constants.APColorVariant400, "#8D6E63")
        variantTable.put(Constants.APColorVariant600, "#6D4C41")
        variantTable.put(Constants.APColorVariant700, "#5D4037")
        variantTable.put(Constants.APColorVariant800, "#4E342E")
        variantTable.put(Constants.APColorVariant900, "#3E2723")
        colorTable.put(Constants.kColorHexValueBrown, variantTable)


        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueGray)
        variantTable.put(Constants.APColorVariant50, "#FAFAFA")
        variantTable.put(Constants.APColorVariant100, "#F5F5F5")
        variantTable.put(Constants.APColorVariant200, "#EEEEEE")
        variantTable.put(Constants.APColorVariant300, "#E0E0E0")
        variantTable.put(Constants.APColorVariant400, "#BDBDBD")
        variantTable.put(Constants.APColorVariant600, "#757575")
        variantTable.put(Constants.APColorVariant700, "#616161")
        variantTable.put(Constants.APColorVariant800, "#424242")
        variantTable.put(Constants.APColorVariant900, "#212121")
        colorTable.put(Constants.kColorHexValueGray, variantTable)

        variantTable = HashMap()
        variantTable.put(Constants.APColorVariant500, Constants.kColorHexValueBlueGray)
        variantTable.put(Constants.APColorVariant50, "#ECEFF1")
        variantTable.put(Constants.APColorVariant100, "#CFD8DC")
        variantTable.put(Constants.APColorVariant200, "#B0BEC5")
        variantTable.put(Constants.APColorVariant300, "#90A4AE")
        variantTable.put(Constants.APColorVariant400, "#78909C")
        variantTable.put(Constants.APColorVariant600, "#546E7A")
        variantTable.put(Constants.APColorVariant700, "#455A64")
        variantTable.put(Constants.APColorVariant800, "#37474F")
        variantTable.put(Constants.APColorVariant900, "#263238")
        colorTable.put(Constants.kColorHexValueBlueGray, variantTable)
    }

    /**
     * Reads an "R,G,B" string such as "12, 34, 56" and returns Color.rgb(12, 34, 56). It returns
     * GRAY for null or for any part count other than three, and GREEN when three parts are present
     * but one is not an integer. So "1,2" gives GRAY while "a,b,c" gives GREEN.
     */
    fun parse(colorString: String?): Int {
        if (colorString == null)
            return Color.GRAY
        // dropLastWhile removes only trailing empty pieces, so "1,2,3," still yields three parts.
        // An empty middle piece, as in "1,,3", is kept and then fails to parse, which leads to
        // GREEN.
        val colorComps = colorString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (colorComps.size == 3) {
            try {
                // The trim predicate strips spaces and control characters at both ends, so
                // components padded with spaces, as getColorString never writes but callers may,
                // still parse.
                val r = Integer.parseInt(colorComps[0].trim { it <= ' ' })
                val g = Integer.parseInt(colorComps[1].trim { it <= ' ' })
                val b = Integer.parseInt(colorComps[2].trim { it <= ' ' })
                return Color.rgb(r, g, b)
            } catch (ex: Exception) {
                // Any parse failure in the three parts ends up here. The result stays distinct
                // from the GRAY returned for a wrong part count.
                return Color.GREEN
            }

        }

        return Color.GRAY
    }


    /**
     * Does two lookups, base palette first and then shade. If either misses, it returns the blue
     * base constant rather than any shade of the palette that was asked for. For example,
     * (kColorHexValueRed, APColorVariant700) returns "#D32F2F", while an unknown base string with
     * any variant returns kColorHexValueBlue.
     */
    fun todoColorWithHexAndVariantString(hexString: String, variant: Int): String {
        val labelTable = colorTable[hexString] ?: return Constants.kColorHexValueBlue
        return labelTable[variant] ?: return Constants.kColorHexValueBlue
    }

    /**
     * Writes the three channels with no spaces and drops alpha. For example, a packed 0xFF102030
     * becomes "16,32,48", which parse and getDarkerColor both accept.
     */
    fun getColorString(color: Int): String {
        return String.format("%d,%d,%d", Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * Returns the random color already converted to the comma-separated text form, so callers
     * never see the packed int or its alpha.
     */
    fun getRandomColor(): String {
        return getColorString(createRandomColor())
    }

    /**
     * Makes a new Random on each call, and the branch is chosen anew each time by the
     * PayCheckActivity.isExpired() result.
     */
    private fun createRandomColor(): Int {
        val random = Random()
        // When isExpired() is true, the result is restricted to the six base constants listed
        // below, parsed with Color.parseColor. Otherwise any opaque RGB value can come back.
        if (PayCheckActivity.isExpired()) {
            val colors = listOf(
                    Color.parseColor(Constants.kColorHexValueBlue),
                    Color.parseColor(Constants.kColorHexValuePurple),
                    Color.parseColor(Constants.kColorHexValueRed),
                    Color.parseColor(Constants.kColorHexValueOrange),
                    Color.parseColor(Constants.kColorHexValueYellow),
                    Color.parseColor(Constants.kColorHexValueGreen)
            )
            // nextInt(6) yields 0 to 5, one index per list entry. The bound has to change together
            // with the list length, or indexing fails or some entries become unreachable.
            return colors[random.nextInt(6)]
        } else {
            // Each nextInt(256) gives 0 to 255 for one channel, and alpha is fixed at fully
            // opaque. getColorString discards that alpha in any case.
            return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256))
        }
    }

    /**
     * Return darker color
     * @param colorString RGB values (format = R, G, B)
     */
    @JvmStatic
    @JvmOverloads
    fun getDarkerColor(colorString: String?, colorComponent: Float = 0.8f): Int {
        // Java callers can use ColorFactory.getDarkerColor(s) directly, because @JvmStatic and
        // @JvmOverloads generate a static form and a one-argument overload using 0.8f. This
        // mid-gray int is the result base for null or unparseable input.
        var color = Color.rgb(136, 136, 136)
        // The local name shadows the parameter. A null input becomes the same gray text, and
        // removing every space lets "12, 34, 56" split into clean integers.
        val colorString = (colorString ?: "136, 136, 136").replace(" ", "")
        val hsv = FloatArray(3)

        try {
            // Fewer than three parts throw on indexing and are caught, leaving gray. Any parts
            // beyond the third are ignored, unlike parse, which returns GRAY for them.
            val colorRGB = colorString.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
            val r = Integer.parseInt(colorRGB[0])
            val g = Integer.parseInt(colorRGB[1])
            val b = Integer.parseInt(colorRGB[2])
            // color is replaced only after all three components parse, so a partly valid string
            // never produces a mixed result.
            color = Color.rgb(r, g, b)
        } catch (e: Exception) {
            // keep the gray fallback
        }

        // Hue and saturation are kept and only the value (brightness) is scaled. For gray 136,
        // value is 136/255, about 0.533, and times 0.8 that is about 0.427, or roughly 109 per
        // channel. A factor of 1 returns the same color and 0 returns black.
        Color.colorToHSV(color, hsv)
        hsv[2] *= colorComponent // value component
        return Color.HSVToColor(hsv)
    }
}
