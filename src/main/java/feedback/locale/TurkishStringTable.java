/*
 * Turkish string table: translates exact English UI strings through a fixed map and returns the
 * English text unchanged for any string it has no entry for.
 */
package feedback.locale;

import java.util.HashMap;

public class TurkishStringTable extends StringTable {

    private HashMap<String, String> translations;

    /**
     * Keys are the English literals passed by the update dialogs and feedback UI; each must match
     * the caller's text exactly, including the trailing colon or dots.
     */
    TurkishStringTable() {
        translations = new HashMap();
        translations.put("Please enter feedback", "Lütfen geri bildiriminizi belirtin");
        translations.put("Include screenshot", "Ekran görüntüsü iliştir");
        translations.put("Click to edit screenshot", "Ekran görüntüsünü düzenle");
        translations.put("Your email:", "E-posta adresi:");
        translations.put("Would you like to provide feedback?", "Geri bildirimde bulunmak ister misiniz?");
        translations.put("Yes", "Evet");
        translations.put("No", "Hayır");
        translations.put("Thank you for your feedback", "Geri bildiriminiz için teşekkürler");
        translations.put("Please fill in the form", "Lütfen formu doldurun");
        translations.put("Feedback", "Geri Bildirim");
        translations.put("Sending feedback..", "Gönderiliyor...");
        translations.put("Would you like to download and install version", "Yeni sürümü indirip yüklemek ister misiniz?");
        translations.put("New version is available!", "Yeni sürüm bulundu!");
    }

    @Override
    public String translate(String english) {
        // A hit returns the Turkish text; a miss, such as an empty or unknown string, returns the
        // argument unchanged.
        if (translations.containsKey(english)) {
            return translations.get(english);
        }

        super.translate(english);
        return english; // key not found - return original English string
    }
}
