/*
 * Holds fixed calibration tables for seven strip modes and hands them out by mode. Each mode has
 * five parallel arrays, and row i of each describes parameter i: its name, its per-level
 * thresholds (xvalues), one int per reference level (colors), its band limits (colorIndicators)
 * and its labels (textValues). getStripData bundles one mode's arrays into AppDataStrip, and
 * getNsize reports that mode's row count. Each colorIndicators row has the four- or five-entry
 * form that AppData.getColorIndicator reads. The xvalues and textValues rows are laid out position
 * by position, like the thresholds and labels of AppData.getTextValue.
 */
package com.dorbenix.sparkwater;

public class AppSharedBuffer
{
    /**
     * Row i belongs to u5a_parameters[i], in the order GLU, KET, BLO, PRO, LEU.
     */
    public static final double[][] u5a_xvalues = {
            {0.0, 5.0, 15.0, 30.0, 60.0, 110.0},
            {0.0, 0.5, 1.5, 4.0, 8.0, 16.0},
            {0.0, 10.0, 25.0, 80.0, 200.0, 0.0},
            {0.0, 0.15, 0.3, 1.0, 3.0, 20.0},
            {0.0, 15.0, 70.0, 125.0, 500.0, 0.0}};

    /**
     * Paired with the xvalues row in getTextValue: KET at x = 5 passes 4.0 at index 3 and gives
     * "++".
     */
    public static final String[][] u5a_textValues = {
            {"Neg",	"Neg",	"+",	"++",	"+++",   "++++"},
            {"Neg",	"Neg",	"+",	"++",	"+++",   "++++"},
            {"Neg",	"+/-",	"Small","Med",  "Large"},
            {"Neg",	"Neg",  "+",	"++", 	"+++",   "++++"},
            {"Neg",	"Tr",   "Small","Med",  "Large", "Large"}
    };

    /**
     * For GLU, KET, PRO and LEU, each row has as many entries as its u5a_xvalues row.
     */
    public static final int[][] u5a_colors = {
            {9160387, 10343068, 9480003, 9141802, 9531961, 8540205},
            {16498071, 16362127, 16024974, 10963040, 9845349, 7874649},
            {16628301, 13673289, 12298070, 7640969, 6194819},
            {15330714, 13755291, 12112024, 9487785, 8373178, 7780262},
            {16512964, 14799810, 13615795, 11897251, 7952767}
    };

    public static final String[] u5a_parameters = {
            "GLU",
            "KET",
            "BLO",
            "PRO",
            "LEU"
    };

    /**
     * Four-entry rows (GLU, KET, BLO, LEU) can never reach RED in getColorIndicator; PRO's five
     * entries add a RED band up to 20.0 inclusive.
     */
    public static final double[][] u5a_colorIndicators = {
            {0.0, 15.0, 60.0, 110.0},
            {0.0, 1.5, 8.0, 16.0},
            {0.0, 25.0, 80.0, 200.0},
            {0.0, 0.0, 0.3, 3.0, 20.0},
            {0.0, 70.0, 125.0, 500.0}};

    /**
     * Same as u5a_xvalues except the BLO row, which here has five thresholds, as many as its
     * colour row.
     */
    public static final double[][] u5b_xvalues = {
            {0.0, 5.0, 15.0, 30.0, 60.0, 110.0},
            {0.0, 0.5, 1.5, 4.0, 8.0, 16.0},
            {0.0, 10.0, 25.0, 80.0, 200.0},
            {0.0, 0.15, 0.3, 1.0, 3.0, 20.0},
            {0.0, 15.0, 70.0, 125.0, 500.0}};

    /**
     * The BLO and LEU rows have six labels against five thresholds, so getTextValue never reaches
     * their final "Large".
     */
    public static final String[][] u5b_textValues = {
            {"Neg","Neg","+","++","+++","++++"},
            {"Neg","Neg","+","++","+++","++++"},
            {"Neg","Trace","Small","Med","Large","Large"},
            {"Neg","Neg","+","++","+++","++++"},
            {"Neg","Trace","Small","Med","Large","Large"}
    };

    /**
     * Same values as u5a_colors, row for row.
     */
    public static final int[][] u5b_colors = {
            {9160387, 10343068, 9480003, 9141802, 9531961, 8540205},
            {16498071, 16362127, 16024974, 10963040, 9845349, 7874649},
            {16628301, 13673289, 12298070, 7640969, 6194819},
            {15330714, 13755291, 12112024, 9487785, 8373178, 7780262},
            {16512964, 14799810, 13615795, 11897251, 7952767}
    };

    public static final String[] u5b_parameters = {
            "GLU",
            "KET",
            "BLO",
            "PRO",
            "LEU"
    };

    /**
     * Same values as u5a_colorIndicators, so U5A and U5B results get the same colour bands.
     */
    public static final double[][] u5b_colorIndicators = {
            {0.0, 15.0, 60.0, 110.0},
            {0.0, 1.5, 8.0, 16.0},
            {0.0, 25.0, 80.0, 200.0},
            {0.0, 0.0, 0.3, 3.0, 20.0},
            {0.0, 70.0, 125.0, 500.0}};

    /**
     * Row order follows u10a_parameters, with LEU first and GLU last, unlike the five-parameter
     * modes. The URO, pH and SG rows start above zero, so getTextValue returns "" below 3.2, 5.0
     * or 1.0.
     */
    public static final double[][] u10a_xvalues = {
            {0.0, 15.0, 70.0, 125.0, 500.0},
            {0.0, 500.0, 1000.0},
            {3.2, 18.0, 32.0, 64.0, 128.0},
            {0.0, 0.15, 0.3, 1.0, 3.0, 20.0},
            {5.0, 6.0, 7.0, 7.5, 8.0, 8.5},
            {0.0, 10.0, 25.0, 80.0, 200.0},
            {1.0, 1.005, 1.01, 1.015, 1.025, 1.03},
            {0.0, 0.5, 1.5, 4.0, 8.0, 16.0},
            {0.0, 17.0, 50.0, 100.0},
            {0.0, 5.0, 15.0, 30.0, 60.0, 110.0}};

    /**
     * The pH and SG rows hold only empty labels, so their text lookup always yields "". For NIT, x
     * = 600 passes 500 at index 1 and gives "++".
     */
    public static final String[][] u10a_textValues = {
            {"Neg",	"Neg",	"Small","Med",  "Large",  "Large"},
            {"Neg", "++",   "+++"},
            {"N",   "N",    "+",    "++",   "+++",    "+++"},
            {"Neg", "+/-",	"+", 	"++",   "+++",    "++++"},
            {"", "", "", "", "", ""},
            {"Neg",	"Trace","Small","Med",  "Large",  "Large"},
            {"", "", "", "", "", ""},
            {"Neg",	"Neg",  "+",	"++", 	"+++",    "++++"},
            {"Neg",	"+/-",  "+",	"++", 	"+++"},
            {"Neg",	"Neg",  "+",	"++", 	"+++",    "++++"}
    };

    /**
     * Each row has exactly as many entries as the matching u10a_xvalues row, for example three for
     * NIT and four for BIL.
     */
    public static final int[][] u10a_colors = {
            {16512964, 14799810, 13615795, 11897251, 7952767},
            {16776681, 16113621, 16434105},
            {16634288, 16362127, 16160918, 15238030, 15889042},
            {15330714, 13755291, 12112024, 9487785, 8373178, 7780262},
            {16426038, 16370535, 13876522, 10989368, 6197855, 3834756},
            {16628301, 13673289, 12298070, 7640969, 6194819},
            {154484, 5010790, 8030568, 11047224, 12359219, 13806635},
            {16498071, 16362127, 16024974, 10963040, 9845349, 7874649},
            {16770983, 15915440, 14204839, 14925995},
            {9160387, 10343068, 9480003, 9141802, 9531961, 8540205},
    };

    public static final String[] u10a_parameters = {
            "LEU",
            "NIT",
            "URO",
            "PRO",
            "pH",
            "BLO",
            "SG",
            "KET",
            "BIL",
            "GLU"
    };

    /**
     * Every row has five entries, so each can reach RED. With a leading 0.0, 0.0, only negative
     * values are GRAY; for example LEU at x = 100 passes 70 and is YELLOW, below 125.
     */
    public static final double[][] u10a_colorIndicators = {
            {0.0, 0.0, 70.0, 125.0, 500.0},
            {0.0, 0.0, 250.0, 500.0, 1000.0},
            {0.0, 3.2, 32.0, 64.0, 128.0},
            {0.0, 0.0, 0.3, 3.0, 20.0},
            {0.0, 0.0, 0.0, 0.0, 0.0},
            {0.0, 0.0, 25.0, 80.0, 200.0},
            {0.0, 1.0, 1.015, 1.025, 1.03},
            {0.0, 0.0, 1.5, 8.0, 16.0},
            {0.0, 0.0, 17.0, 50.0, 100.0},
            {0.0, 0.0, 15.0, 60.0, 110.0}};

    /**
     * The GLU and PRO rows are identical to the u5a GLU and PRO rows.
     */
    public static final double[][] u2a_xvalues = {
            {0.0, 5.0, 15.0, 30.0, 60.0, 110.0},
            {0.0, 0.15, 0.3, 1.0, 3.0, 20.0}};

    /**
     * Same values as the GLU and PRO rows of u5a_colors.
     */
    public static final int[][] u2a_colors = {
            {9160387, 10343068, 9480003, 9141802, 9531961, 8540205},
            {15330714, 13755291, 12112024, 9487785, 8373178, 7780262}
    };

    public static final String[] u2a_parameters = {
            "GLU",
            "PRO"};

    /**
     * Five entries each, unlike u5a's four-entry GLU row, so GLU at x = 100 is RED here but YELLOW
     * under U5A.
     */
    public static final double[][] u2a_colorIndicators = {
            {0.0, 0.0, 15.0, 60.0, 110.0},
            {0.0, 0.0, 0.3, 3.0, 20.0}};

    public static final String[][] u2a_textValues = {
            {"Neg",	"Neg",	"+",	"++",	"+++",   "++++"},
            {"Neg",	"Neg",  "+",	"++", 	"+++",   "++++"},
    };

    /**
     * Rows follow p5_parameters. pH starts at 6.0 and Hardness at 30, so lower readings get an
     * empty label.
     */
    public static final double[][] p5_xvalues = {
        {0, 0.5, 1, 3, 5, 10},
        {6.0, 6.8, 7.2, 7.6, 8.2, 9.0},
        {0, 40, 80, 120, 200, 400},
        {30, 60, 120, 240, 600},
        {0, 40, 100, 150, 240}};

    /**
     * Each row has as many entries as its p5_xvalues row.
     */
    public static final int[][] p5_colors = {
        {16449017, 14283242, 8441551, 5093812, 4367018, 1279897},
        {15373349, 14195481, 12557853, 11704863, 10920226, 6066490},
        {16623188, 10923615, 5141592, 480380, 737420, 798853},
        {1998505, 1998505, 4022160, 6181523, 7751051},
        {15860594, 15926118, 16194644, 16394554, 16724736}};

    public static final String[] p5_parameters = {
        "Free Cl",
        "pH",
        "Alkalinity",
        "Hardness",
        "Cy. Acid"};

    /**
     * For Free Cl {0.0, 0.99, 4.1, 7, 10}: x = 0.5 is GRAY, x = 2 is GREEN and x = 8 is RED.
     */
    public static final double[][] p5_colorIndicators = {
        {0.0, 0.99, 4.1, 7, 10},
        {6, 7.2, 7.61, 8.4, 9},
        {0, 80, 150, 180, 240},
        {0, 150, 300, 425, 1000},
        {0, 30, 100, 150, 240}};

    /**
     * With Free Cl thresholds {0, 0.5, 1, 3, 5, 10}, x = 4 passes 3 at index 3 and reads "ok",
     * while x = 12 reads "v.high".
     */
    public static final String[][] p5_textValues = {
        {"low",	"low",	"ok",	"ok",	"high",	"v.high"},
        {"low", "low",  "ok",	"ok", 	"high",	"high"},
        {"low",	"low",  "ok",	"ok", 	"high",	"high"},
        {"low",	"low",  "low",	"ok", 	"ok",	 "high"},
        {"low",	"ok",   "ok",	"high",	"high",	 "high"}};

    /**
     * The Free Cl, pH and Cy. Acid rows match p5_xvalues; Alkalinity and Hardness use different
     * thresholds.
     */
    public static final double[][] w5p_xvalues = {
        {0, 0.5, 1, 3, 5, 10},
        {6.0, 6.8, 7.2, 7.6, 8.2, 9.0},
        {0, 40, 80, 120, 180, 240},
        {0, 25, 50, 120, 250},
        {0, 40, 100, 150, 240}};

    public static final int[][] w5p_colors = {
        {15792104, 15332580, 15004126, 12444636, 9754330, 5817799},
        {13399591, 11302960, 10977101, 7959876, 5925702, 1595977},
        {16761358, 15186746, 11049794, 8687171, 5866824, 1603701},
        {5848336, 6306067, 7027216, 8863237, 9253123},
        {14814839, 15282260, 15352113, 15817250, 15953953}};

    public static final String[] w5p_parameters = {
        "Free Cl",
        "pH",
        "Alkalinity",
        "Hardness",
        "Cy. Acid"};

    /**
     * Matches p5_colorIndicators except Alkalinity, whose last two bounds are 210 and 400 rather
     * than 180 and 240.
     */
    public static final double[][] w5p_colorIndicators = {
        {0.0, 0.99, 4.1, 7, 10},
        {6, 7.2, 7.61, 8.4, 9},
        {0, 80, 150, 210, 400},
        {0, 150, 300, 425, 1000},
        {0, 30, 100, 150, 240}};

    /**
     * Same labels as p5_textValues, row for row.
     */
    public static final String[][] w5p_textValues = {
        {"low",	"low",	"ok",	"ok",	"high",	"v.high"},
        {"low", "low",  "ok",	"ok", 	"high",	"high"},
        {"low",	"low",  "ok",	"ok", 	"high",	"high"},
        {"low",	"low",  "low",	"ok", 	"ok",	 "high"},
        {"low",	"ok",   "ok",	"high",	"high",	 "high"}};

    /**
     * Free Cl runs to 20 here rather than 10. Rows 5 to 9 add Iron, Copper, Lead, Nitrate and
     * Nitrite, and all nine rows have six thresholds.
     */
    public static final double[][] W9p_xvalues = {
        {0, 1, 3, 5, 10, 20},
        {6.0, 6.4, 6.8, 7.2, 8.2, 9.0},
        {0, 40, 80, 120, 180, 240},
        {0, 25, 50, 120, 250, 425},
        {0, 10, 25, 50, 100, 500},
        {0, 1, 10, 30, 100, 300},
        {0, 20, 50, 100, 200, 500},
        {0, 10, 50, 100, 250, 500},
        {0, 5, 10, 20, 40, 80}};

    /**
     * Rows 1 to 3 equal w5p_colors rows 1 to 3. Rows 4 and 5 repeat w5p rows 4 and 5 with their
     * last value doubled to give six entries.
     */
    public static final int[][] W9p_colors = {
            {15792104, 15332580, 15004126, 12444636, 9754330, 5817799},
            {13399591, 11302960, 10977101, 7959876, 5925702, 1595977},
            {16761358, 15186746, 11049794, 8687171, 5866824, 1603701},
            {5848336, 6306067, 7027216, 8863237, 9253123, 9253123},
            {14814839, 15282260, 15352113, 15817250, 15953953, 15953953},
            {16440799, 16302778, 16164009, 15698088, 14711214, 12998304},
            {16440799, 16368822, 16301485, 16228254, 14711214, 12998304},
            {15726055, 14938071, 12509384, 11656646, 8178103, 3717531},
            {16774618, 16774343, 16565369, 15508043, 13858095, 11028019}};

    public static final String[] W9p_parameters = {
            "Free Cl",
            "pH",
            "Alkalinity",
            "Hardness",
            "Iron",
            "Copper",
            "Lead",
            "Nitrate",
            "Nitrite"};

    /**
     * Every row except pH starts 0.0, 0.0. For pH {0, 6, 6.8, 8.2, 9}, x = 7.0 is YELLOW and x =
     * 9.0 is RED.
     */
    public static final double[][] W9p_colorIndicators = {
            {0.0, 0.0, 3.0, 10.0, 20.0},
            {0.0, 6.0, 6.8, 8.2, 9.0},
            {0.0, 0.0, 80.0, 180.0, 240.0},
            {0.0, 0.0, 50.0, 250.0, 425.0},
            {0.0, 0.0, 5.0, 50.0, 100.0},
            {0.0, 0.0, 1.0, 5.0, 10.0},
            {0.0, 0.0, 10.0, 20.0, 50.0},
            {0.0, 0.0, 5.0, 20.0, 50.0},
            {0.0, 0.0, 5.0, 10.0, 20.0}};

    /**
     * Hardness reads "ok" from 50 up to just below 425. Nitrate at x = 60 passes 50 at index 2 and
     * reads "high".
     */
    public static final String[][] W9p_textValues = {
            {"low",	"low",	"ok",	"ok",	"high", "v.high"},
            {"low", "low",  "ok",	"ok", 	"high", "high"},
            {"low",	"low",  "ok",	"ok", 	"high", "high"},
            {"low",	"low",  "ok",	"ok", 	"ok",	"high"},
            {"ok",  "",     "high",	"high",	"high", "high"},
            {"ok",  "",     "v.high", "v.high",	"v.high", "v.high"},
            {"ok",  "",     "v.high", "v.high",	"v.high", "v.high"},
            {"ok",  "high", "high", "v.high",	"v.high", "v.high"},
            {"ok",  "high", "high", "v.high",	"v.high", "v.high"}};

    /**
     * Returns the number of parameter rows for each mode; U1 and U2ka return 0.
     */
    public static int getNsize(AppData.StripMode const_mode)
    {
        // Each count equals the length of that mode's parameters array; for example W9P gives 9,
        // matching the nine names in W9p_parameters.
        if(const_mode == AppData.StripMode.P5)
        {
            return 5;
        }
        else if(const_mode == AppData.StripMode.W5P)
        {
            return 5;
        }
        else if(const_mode == AppData.StripMode.W9P)
        {
            return 9;
        }
        else if(const_mode == AppData.StripMode.U5A)
        {
            return 5;
        }
        else if(const_mode == AppData.StripMode.U5B)
        {
            return 5;
        }
        else if(const_mode == AppData.StripMode.U2A)
        {
            return 2;
        }
        else if(const_mode == AppData.StripMode.U10A)
        {
            return 10;
        }
        return 0;
    }

    /**
     * Assigns AppDataStrip's static fields, so this and every earlier returned object reflect this
     * call. U1 and U2ka match no branch: their tables keep whatever the previous call loaded,
     * or null before any call.
     */
    public static AppDataStrip getStripData(AppData.StripMode const_mode)
    {
        // The branches store references to the shared static arrays; final fixes only the
        // references, so writing an element through sd changes the table for every caller.
        AppDataStrip sd = new AppDataStrip();
        if(const_mode == AppData.StripMode.U2A)
        {
            sd.parameters = u2a_parameters;
            sd.colors = u2a_colors;
            sd.xvalues = u2a_xvalues;
            sd.colorIndicators = u2a_colorIndicators;
            sd.textvalues = u2a_textValues;
        }
        else if(const_mode == AppData.StripMode.U10A)
        {
            sd.parameters = u10a_parameters;
            sd.colors = u10a_colors;
            sd.xvalues = u10a_xvalues;
            sd.colorIndicators = u10a_colorIndicators;
            sd.textvalues = u10a_textValues;
        }
        else if(const_mode == AppData.StripMode.U5A)
        {
            sd.parameters = u5a_parameters;
            sd.colors = u5a_colors;
            sd.xvalues = u5a_xvalues;
            sd.colorIndicators = u5a_colorIndicators;
            sd.textvalues = u5a_textValues;
        }
        else if(const_mode == AppData.StripMode.U5B)
        {
            sd.parameters = u5b_parameters;
            sd.colors = u5b_colors;
            sd.xvalues = u5b_xvalues;
            sd.colorIndicators = u5b_colorIndicators;
            sd.textvalues = u5b_textValues;
        }
        else if(const_mode == AppData.StripMode.P5)
        {
            sd.parameters = p5_parameters;
            sd.colors = p5_colors;
            sd.xvalues = p5_xvalues;
            sd.colorIndicators = p5_colorIndicators;
            sd.textvalues = p5_textValues;
        }
        else if(const_mode == AppData.StripMode.W5P)
        {
            sd.parameters = w5p_parameters;
            sd.colors = w5p_colors;
            sd.xvalues = w5p_xvalues;
            sd.colorIndicators = w5p_colorIndicators;
            sd.textvalues = w5p_textValues;
        }
        else if(const_mode == AppData.StripMode.W9P)
        {
            sd.parameters = W9p_parameters;
            sd.colors = W9p_colors;
            sd.xvalues = W9p_xvalues;
            sd.colorIndicators = W9p_colorIndicators;
            sd.textvalues = W9p_textValues;
        }
        // Assigned after the branches, so mode always names the mode of this call.
        sd.mode = const_mode;
        return sd;
    }
}
