/*
 * Portuguese string table: looks up exact English UI strings in a fixed map and returns the
 * Portuguese text, or the English text unchanged when no entry exists.
 */
package feedback.locale;

import java.util.HashMap;

public class PortugueseStringTable extends StringTable {

    private HashMap<String, String> translations;

    /**
     * The map is filled once per instance; a new English string used by the dialogs needs a
     * matching key here, or the English text keeps showing for Portuguese users.
     */
    PortugueseStringTable() {
        translations = new HashMap();
        translations.put("Please enter feedback", "Sua mensagem");
        translations.put("Include screenshot", "Incluir captura de tela");
        translations.put("Click to edit screenshot", "Clique para editar");
        translations.put("Your email:", "Seu e-mail:");
        translations.put("Would you like to provide feedback?", "Gostaria de deixar feedback");
        translations.put("Yes", "Sim");
        translations.put("No", "Não");
        translations.put("Thank you for your feedback", "Obrigado pelo seu feedback");
        translations.put("Please fill in the form", "Por favor preencha o formulário");
        translations.put("Feedback", "Feedback");
        translations.put("Sending feedback..", "Enviando feedback..");
        translations.put("Would you like to download and install version", "Deseja baixar e instalar a versão");
        translations.put("New version is available!", "Nova versão está disponível!");
    }

    @Override
    public String translate(String english) {
        // Lookup is exact and case-sensitive, so "yes" finds nothing while "Yes" gives its
        // translation; a miss returns the argument itself.
        if (translations.containsKey(english)) {
            return translations.get(english);
        }

        super.translate(english);
        return english; // key not found - return original English string
    }
}
