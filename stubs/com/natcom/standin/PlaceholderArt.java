// Stand-in for the pictures of the content services (song and album covers, singer avatars, film
// posters, article images), which can't be had: each is a plain placeholder, one solid rectangle
// in one colour (Png.solid), served by ApiServer under /art/. The name says the shape and the
// colour: /art/square-3f51b5.png (1:1), /art/wide-795548.png (16:9).
package com.natcom.standin;

import java.util.Base64;

final class PlaceholderArt {
    static final String PREFIX = "/art/";

    private PlaceholderArt() {
    }

    /** The address of a placeholder: shape "square" or "wide", colour as 6 hex digits. */
    static String url(String baseUrl, String shape, String rgb) {
        return baseUrl + PREFIX + shape + "-" + rgb + ".png";
    }

    /** The PNG of a placeholder named as url() names it (without the prefix), or null. */
    static byte[] png(String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(square|wide)-([0-9a-fA-F]{6})\\.png").matcher(name);
        if (!m.matches()) return null;
        boolean wide = m.group(1).equals("wide");
        String dataUrl = Png.solid(wide ? 320 : 160, wide ? 180 : 160, Integer.parseInt(m.group(2), 16));
        return Base64.getDecoder().decode(dataUrl.substring(dataUrl.indexOf(',') + 1));
    }
}
