/*
 * Static helpers for Brazilian user input. criptografarToken builds a Base64 login token from a
 * login and the MD5 hex of a password, which it gets from md5. cpfValido and cnpjValido check
 * document check digits, and the formatarTexto methods and formatarData reshape strings for
 * display. unmask feeds the TextWatcher from formatarMascara, which keeps its own per-field state.
 * The FORMAT_ constants are masks for that watcher: '#' takes one typed character and any other
 * character is a literal.
 */
package br.com.norvolin.modulowebassist.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.widget.EditText;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.InputMismatchException;


public class FormataData_lib {

    /**
     * With no literal characters, this mask only caps input at eleven characters.
     */
    public static final String FORMAT_FONE = "###########";
    public static final String FORMAT_CPF = "###.###.###-##";
    public static final String FORMAT_DATA = "##/##/####";
    public static final String FORMAT_CEP = "#####-###";

    /**
     * Each Base64 part is made exactly 50 characters before the two are interleaved. Length L up
     * to 49 gets a space plus 49 - L random digits, and a longer part keeps its first 50. For
     * login "abc", "YWJj" (4) gets a space and 45 digits, and the 32-char MD5 hex encodes to 44
     * chars and gets a space and 5 digits. The 100 interleaved characters are re-encoded into 136,
     * and the random digits make every call's output differ.
     */
    public static String criptografarToken(String authLogin, String authPassword) {
        if (authLogin == null)
            return null;
        // authPassword must be non-null because md5 calls getBytes on it.
        String md5Login = FormataData_lib.md5(authPassword);

        String base64encodedLogin = Base64.encodeToString(authLogin.getBytes(), Base64.NO_WRAP);
        String base64encodedPassword = Base64.encodeToString(md5Login.getBytes(), Base64.NO_WRAP);

        int diferencaLogin = 50 - base64encodedLogin.length();
        int diferencaSenha = 50 - base64encodedPassword.length();

        StringBuilder stringLogin = new StringBuilder(base64encodedLogin);
        StringBuilder stringSenha = new StringBuilder(base64encodedPassword);

        stringLogin.append(" ");
        stringSenha.append(" ");

        SecureRandom r = new SecureRandom();
        // One less than the difference, because the space already filled one missing position; a
        // zero or negative difference runs no iterations.
        for (int i = 0; i < (diferencaLogin - 1); i++) {
            stringLogin.append(r.nextInt(10));
        }

        for (int i = 0; i < (diferencaSenha - 1); i++) {
            stringSenha.append(r.nextInt(10));
        }

        StringBuilder stringFinal = new StringBuilder();

        for (int i = 0; i < 50; i++) {
            stringFinal.append(stringLogin.charAt(i));
            stringFinal.append(stringSenha.charAt(i));
        }

        return Base64.encodeToString(stringFinal.toString().getBytes(), Base64.NO_WRAP);
    }

    /**
     * Returns the 32-character lowercase hex digest of the string's default-charset bytes, or null
     * when MD5 is unavailable.
     */
    public static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // toHexString drops leading zeros, so byte 0x0A gives "a", padded to "0a".
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Expects exactly eleven unmasked digits; a non-digit makes Integer.valueOf throw
     * NumberFormatException. After the length check, each contains test amounts to equality with
     * one listed string, and every listed value is rejected.
     */
    public static boolean cpfValido(String cpf) {
        if ((cpf.length() != 11) || (cpf.contains("00000000000")) || (cpf.contains("11111111111"))
                || (cpf.contains("22222222222")) || (cpf.contains("33333333333")) || (cpf.contains("44444444444"))
                || (cpf.contains("55555555555")) || (cpf.contains("66666666666")) || (cpf.contains("77777777777"))
                || (cpf.contains("88888888888")) || (cpf.contains("99999999999")) || (cpf.contains("00000000191")))
            return false;

        Integer digito1 = Integer.valueOf(cpf.substring(9, 10));
        Integer digito2 = Integer.valueOf(cpf.substring(10, 11));
        Integer Soma = 0;
        Integer aux = 10;
        // First check digit: digits 0 to 8 weighted 10 down to 2. A sum of 295 leaves remainder 9,
        // giving 11 - 9 = 2; remainders 0 and 1 give 0.
        for (int j = 0; j < 9; j += 1) {
            Soma += Integer.valueOf(cpf.substring(j, j + 1)) * aux;
            aux--;
        }
        Integer resto = Soma % 11;
        if (resto < 2)
            aux = 0;
        else
            aux = 11 - resto;
        Integer digitoc = (aux);
        Soma = 0;
        aux = 11;
        // Second check digit: digits 0 to 9, including the first check digit as entered, weighted
        // 11 down to 2 with the same remainder rule.
        for (int j = 0; j < 10; j += 1) {
            Soma += (Integer.valueOf(cpf.substring(j, j + 1))) * aux;
            aux--;
        }
        resto = Soma % 11;
        if (resto >= 2)
            aux = 11 - resto;
        else
            aux = 0;
        Integer digitod = (aux);
        return (digito1 == digitoc) && (digito2 == digitod);

    }

    /**
     * Expects fourteen unmasked digits; returns true only when both computed digits equal the
     * characters at indices 12 and 13.
     */
    public static boolean cnpjValido(String cnpj) {
        {

            if ((cnpj.equals("00000000000000")) || (cnpj.equals("11111111111111")) || (cnpj.equals("22222222222222"))
                    || (cnpj.equals("33333333333333")) || (cnpj.equals("44444444444444"))
                    || (cnpj.equals("55555555555555")) || (cnpj.equals("66666666666666"))
                    || (cnpj.equals("77777777777777")) || (cnpj.equals("88888888888888"))
                    || (cnpj.equals("99999999999999")) || (cnpj.length() != 14))
                return (false);

            char dig13, dig14;
            int sm, i, r, num, peso;

            try {
                // Calculo do 1o. Digito Verificador
                sm = 0;
                peso = 2;
                // Weights run 2 to 9 leftward from index 11, then wrap back to 2.
                for (i = 11; i >= 0; i--) {
                    // converte o i-ésimo caractere do CNPJ em um número:
                    // por exemplo, transforma o caractere '0' no inteiro 0
                    // (48 eh a posição de '0' na tabela ASCII)
                    num = cnpj.charAt(i) - 48;
                    sm = sm + (num * peso);
                    peso = peso + 1;
                    if (peso == 10)
                        peso = 2;
                }

                r = sm % 11;
                if ((r == 0) || (r == 1))
                    dig13 = '0';
                else
                    dig13 = (char) ((11 - r) + 48);

                // Calculo do 2o. Digito Verificador
                sm = 0;
                peso = 2;
                // Thirteen characters this time, so the entered first check digit also carries a
                // weight.
                for (i = 12; i >= 0; i--) {
                    num = cnpj.charAt(i) - 48;
                    sm = sm + (num * peso);
                    peso = peso + 1;
                    if (peso == 10)
                        peso = 2;
                }

                r = sm % 11;
                if ((r == 0) || (r == 1))
                    dig14 = '0';
                else
                    dig14 = (char) ((11 - r) + 48);

                // Verifica se os dígitos calculados conferem com os dígitos
                // informados
                return ((dig13 == cnpj.charAt(12)) && (dig14 == cnpj.charAt(13)));
            } catch (InputMismatchException erro) {
                return (false);
            }
        }
    }

    /**
     * Removes only . - / ( and ); "12.345-6" becomes "123456", while spaces and other characters
     * stay.
     */
    private static String unmask(String s) {
        String format = s.replaceAll("[.]", "");
        format = format.replaceAll("[-]", "");
        format = format.replaceAll("[/]", "");
        format = format.replaceAll("[(]", "");
        format = format.replaceAll("[)]", "");
        return format;
    }

    /**
     * Literals are inserted only while the unmasked text grows. When the user deletes, every mask
     * position takes a raw character, so separators vanish and backspace is never blocked. Output
     * stops at the mask's length, and the state fields mean each EditText needs its own watcher.
     */
    public static TextWatcher formatarMascara(final EditText ediTxt, final String mask) {
        return new TextWatcher() {
            boolean isUpdating;
            String old = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = unmask(s.toString());
                String mascara = "";
                // setText below re-enters onTextChanged; this flag makes that nested call only
                // record the new text as old, preventing endless recursion.
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }
                int i = 0;
                // With mask ##/##/####, old "120" and new "1205": 1, 2, '/', 0, 5, '/', then
                // charAt(4) fails, giving "12/05/".
                for (char m : mask.toCharArray()) {
                    if (m != '#' && str.length() > old.length()) {
                        mascara += m;
                        continue;
                    }
                    try {
                        mascara += str.charAt(i);
                    } catch (Exception e) {
                        break;
                    }
                    i++;
                }
                isUpdating = true;
                ediTxt.setText(mascara);
                ediTxt.setSelection(mascara.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * parse(String) reads only the leading yyyy-MM-dd and ignores any time part; the result is
     * dd/MM/yyyy, and null or unparsable input returns null.
     */
    public static String formatarData(String strData) {
        try {

            SimpleDateFormat sdfOrigin = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date dt = sdfOrigin.parse(strData.replace("T", " "));
            return sdf.format(dt);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each run of eleven consecutive digits becomes ###.###.###-##; escaped dots are literal, and
     * text without such a run is returned unchanged.
     */
    public static String formatarTextoCPF(String stringIn) throws Exception {
        return stringIn.replaceAll("([0-9]{3})([0-9]{3})([0-9]{3})([0-9]{2})", "$1\\.$2\\.$3-$4");
    }

    /**
     * Fourteen-digit runs become ##.###.###/####-##.
     */
    public static String formatarTextoCNPJ(String stringIn) throws Exception {
        return stringIn.replaceAll("([0-9]{2})([0-9]{3})([0-9]{3})([0-9]{4})([0-9]{2})", "$1\\.$2\\.$3/$4-$5");
    }

}
