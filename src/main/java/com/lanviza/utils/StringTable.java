/*
 * Public final fields get their values from one static block, which passes each stored literal
 * through the private rot13 helper. No field can be read before that block finishes, because
 * reading any of them triggers class initialization. The separate firstLine helper trims a string
 * to its first line and does not touch the table.
 */
package com.lanviza.utils;

/**
 * Text constants are kept rot13-encoded and decoded when the class is loaded;
 * some of them are decoded without being kept.
 */
public class StringTable {

    /**
     * Each field is a blank final and not a compile-time constant, so other classes read it at run
     * time instead of copying a literal into their own code.
     */
    public final static String FIRST_TEXT;
    public final static String SECOND_TEXT;
    public final static String THIRD_TEXT;
    public final static String FOURTH_TEXT;
    public final static String FIFTH_TEXT;
    public final static String SIXTH_TEXT;
    public final static String EXTRA_DISABLE_FOOTER;
    public final static String EIGHTH_TEXT;
    public final static String NINTH_TEXT;
    public final static String TENTH_TEXT;
    public final static String ELEVENTH_TEXT;
    public final static String TWELFTH_TEXT;
    public final static String THIRTEENTH_TEXT;
    public final static String FOURTEENTH_TEXT;
    public final static String FIFTEENTH_TEXT;
    public final static String SIXTEENTH_TEXT;
    public final static String SEVENTEENTH_TEXT;
    public final static String EIGHTEENTH_TEXT;
    public final static String NINETEENTH_TEXT;
    public final static String TWENTIETH_TEXT;
    public final static String TWENTY_FIRST_TEXT;
    public final static String TWENTY_SECOND_TEXT;
    public final static String TWENTY_THIRD_TEXT;
    public final static String TWENTY_FOURTH_TEXT;
    public final static String EXTRA_TEST_HANDLER;
    public final static String TWENTY_SIXTH_TEXT;

    static {
        // rot13 keeps no state, so the order of these calls changes no field's value. Each final
        // field must still be assigned exactly once on every path through this block, or the class
        // does not compile.
        rot13("** Uryyb unkk0e! Guvf vf na rnfgre rtt, lbh ebpx! **");
        rot13("grfgsnvel.frffvba.nqqRiragf");
        rot13("grfgsnvel.frffvba.nqqFperrafubg");
        rot13("grfgsnvel.frffvba.nqqRapelcgrqFperrafubg");
        rot13("grfgsnvel.frffvba.nqqOhvyqVasb");
        rot13("grfgsnvel.frffvba.nqqNhqvbErpbeqvat");
        rot13("grfgsnvel.frffvba.nqqPenfuErcbeg");
        // Assignments interleave with calls whose results are dropped, so a field's place in this
        // block does not follow its declared order above.
        FIRST_TEXT = rot13("grfgsnvel.frffvba.nqqHfreSrrqonpx");
        SECOND_TEXT = rot13("grfgsnvel.frffvba.nqqNabalzbhfHfreSrrqonpx");
        rot13("grfgsnvel.frffvba.fgnegFrffvba");
        rot13("grfgsnvel.frffvba.erfhzrFrffvba");
        rot13("grfgsnvel.frffvba.frgHfreQngn");
        rot13("grfgsnvel.frffvba.nqqNabalzbhfPenfu");
        rot13("grfgsnvel.frffvba.pybfrCerivbhfFrffvba");
        rot13("grfgsnvel.frffvba.nggnpuSvyr");
        rot13("grfgsnvel.frffvba.trgQvfgevohgvbaFgnghf");
        rot13("/flfgrz/ova/ybtpng -i gvzr");
        THIRD_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.gvzrfgnzc");
        FOURTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.hgpgvzrfgnzc");
        FIFTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.srrqonpxBcgvbaf");
        SIXTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.srrqonpxIrevsvre");
        EXTRA_DISABLE_FOOTER = rot13("com.lanviza.intent.extra.disableFooter");
        EIGHTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.nggevohgrf");
        NINTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.frffvbaGbxra");
        TENTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.hfreVq");
        ELEVENTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.fperraAnzr");
        TWELFTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.fperrafubgOvgznc");
        THIRTEENTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.srrqonpxOhaqyrVq");
        FOURTEENTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.erfgPyvrag");
        FIFTEENTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.nccGbxra");
        SIXTEENTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.ohaqyr.irefvba");
        SEVENTEENTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.ohaqyr.fubegIrefvba");
        EIGHTEENTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.ohaqyr.qvfcynlAnzr");
        NINETEENTH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.ohaqyr.vqragvsvre");
        TWENTIETH_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.grfgreVq");
        TWENTY_FIRST_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.qrivprQngn");
        TWENTY_SECOND_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.cyngsbez");
        TWENTY_THIRD_TEXT = rot13("pbz.grfgsnvel.vagrag.rkgen.svyrfQveCngu");
        rot13("Fubjvat Cebivqr-Srrqonpx qvnybt");
        rot13("Fubjvat Cebivqr-Srrqonpx npgvivgl");
        TWENTY_FOURTH_TEXT = rot13("Srrqonpx frag fhpprffshyyl");
        EXTRA_TEST_HANDLER = rot13("Srrqonpx pnapryyrq");
        rot13("pbz.nqbor.nve.NVEJvaqbjFhesnprIvrj");
        rot13("pbz.nafpn.pbeban.bcraty.PbebanTYFhesnprIvrj");
        rot13("Pnhtug bhg bs zrzbel reebe va fraqFperrafubg");
        rot13("gbxra");
        rot13("fgnegGvzr");
        rot13("senzrjbexf");
        rot13("qrivprQngn");
        rot13("vafgnyyreCnpxntrAnzr");
        rot13("jvsv");
        rot13("vqragvgl");
        rot13("qvqYnfgFrffvbaPenfu");
        rot13("gvzrFvaprYnfgPenfu");
        rot13("zrgevpf");
        rot13("pregvsvpngrFvtangher");
        rot13("rapelcgrq");
        // This is the last field set in the block, yet code in another class that reads it still
        // waits until the whole block, including the calls after it, has run.
        TWENTY_SIXTH_TEXT = rot13("ntragIrefvba");
        rot13("irefvba");
        rot13("Oynpx fperrafubg, vtabevat..");
        rot13("npgvivglAnzr");
        rot13("Rkprcgvba juvyr qenjvat ivrj gerr");
        rot13("pbz.tbbtyr.nqf.NqIvrj");
        rot13("pbz.havgl3q.cynlre.HavglCynlre");
        rot13("wnin.hgvy.pbapheerag.PbapheeragYvaxrqDhrhr");
        rot13("zFhesnprUbyqre");
        rot13("pbz.grfgsnvel.syhggre.GrfgsnvelSyhggreCyhtva");
        rot13("Pbairegvat zFhesnprUbyqre gb bhe bja pynff sbe gur svefg gvzr");
        rot13("NveJvaqbjFhesnprIvrj vf abj cngpurq: ");
        rot13("Pbhyq abg nyybpngr fperrafubg ovgznc, bhg bs zrzbel reebe");
        rot13("grfgsnvel.erqverpg.hey");
        rot13("grfgsnvel.erqverpg.rkcvengvba");
        rot13("ybpngvba");
        rot13("rkcvengvba");
    }

    /**
     * Returns the text before the first line feed, or the whole string if it has none; null gives
     * the fixed text "(null)" instead of throwing.
     */
    public static String firstLine(String s) {
        if (s == null) {
            return "(null)";
        }
        // Only "\n" is searched, so for "ab\r\ncd" the result is "ab\r", and a string starting
        // with a line feed yields an empty string.
        int p = s.indexOf("\n");
        if (p == -1) {
            return s;
        }
        return s.substring(0, p);
    }

    /**
     * Shifts each ASCII letter 13 places within its own case and leaves every other character as
     * it is. Since the alphabet has 26 letters, applying it twice returns the input.
     */
    private static String rot13(String input) {
        // The output always has the same length as the input, so the builder never has to grow.
        StringBuilder sb = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // The first half of each alphabet moves up: 'a' (97) + 13 = 'n' (110), and 'M' (77) +
            // 13 = 'Z' (90).
            if ((c >= 'a' && c <= 'm') || (c >= 'A' && c <= 'M')) {
                // Compound assignment on a char narrows the int sum back to char implicitly, so no
                // cast is needed.
                c += 13;
            } else if ((c >= 'n' && c <= 'z') || (c >= 'N' && c <= 'Z')) {
                // The second half moves down: 'z' (122) - 13 = 'm' (109). Digits, punctuation,
                // spaces and non-ASCII letters reach neither branch.
                c -= 13;
            }
            sb.append(c);
        }
        return sb.toString();
    }


}
