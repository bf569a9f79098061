/*
 * Unit checks of FormataData_lib. They cover CPF and CNPJ check digits and masks, date conversion,
 * md5, and the login token built from it. They also cover the filter on the on-site contact phone
 * field, which needs the module opened.
 */
package br.com.norvolin.modulowebassist.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;
import android.widget.EditText;

import br.com.norvolin.modulowebassist.BaseModulo;
import br.com.norvolin.modulowebassist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormataDataTest extends BaseModulo {

    @Test
    public void validaCpfECnpjPelosDigitos() {
        assertTrue(FormataData_lib.cpfValido("52998224725"));
        // Changing either check digit fails the check.
        assertFalse(FormataData_lib.cpfValido("52998224724"));
        assertFalse(FormataData_lib.cpfValido("52998224735"));
        // Repeated digits pass the check-digit arithmetic, so they are refused by a separate rule.
        // Ten digits are refused too.
        assertFalse(FormataData_lib.cpfValido("11111111111"));
        assertFalse(FormataData_lib.cpfValido("5299822472"));
        assertTrue(FormataData_lib.cnpjValido("11222333000181"));
        assertFalse(FormataData_lib.cnpjValido("11222333000182"));
        assertFalse(FormataData_lib.cnpjValido("11222333000191"));
        assertFalse(FormataData_lib.cnpjValido("00000000000000"));
    }

    @Test
    public void formataCpfCnpjEData() throws Exception {
        assertEquals("529.982.247-25", FormataData_lib.formatarTextoCPF("52998224725"));
        assertEquals("11.222.333/0001-81", FormataData_lib.formatarTextoCNPJ("11222333000181"));
        // Only the ISO date-time form is parsed; a date already in dd/MM/yyyy gives null.
        assertEquals("01/12/2026", FormataData_lib.formatarData("2026-12-01T08:00:00"));
        assertNull(FormataData_lib.formatarData("01/12/2026"));
    }

    @Test
    public void md5ETokenIntercalamLoginESenha() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FormataData_lib.md5("abc"));
        // The decoded token interleaves two 50-character halves: even positions hold the login
        // part and odd positions the password part. Each half is the Base64 text, a space, then
        // digits up to 50. "login" in Base64 takes 8 characters, so 41 digits follow. The password
        // is first turned into its 32-character md5, which is 44 characters in Base64, leaving 5
        // digits.
        String token = new String(Base64.decode(FormataData_lib.criptografarToken("login", "abc"), Base64.NO_WRAP));
        assertEquals(100, token.length());
        StringBuilder login = new StringBuilder(), senha = new StringBuilder();
        for (int i = 0; i < 100; i += 2) {
            login.append(token.charAt(i));
            senha.append(token.charAt(i + 1));
        }
        String login64 = Base64.encodeToString("login".getBytes(), Base64.NO_WRAP);
        String senha64 = Base64.encodeToString("900150983cd24fb0d6963f7d28e17f72".getBytes(), Base64.NO_WRAP);
        assertTrue(login.toString().matches(java.util.regex.Pattern.quote(login64 + " ") + "[0-9]{" + (49 - login64.length()) + "}"));
        assertTrue(senha.toString().matches(java.util.regex.Pattern.quote(senha64 + " ") + "[0-9]{" + (49 - senha64.length()) + "}"));
        // A null login gives a null token.
        assertNull(FormataData_lib.criptografarToken(null, "abc"));
    }

    @Test
    public void telefoneDeContatoNoLocalFicaSoComOnzeDigitos() throws Exception {
        EditText telefone = abrirModulo().findViewById(R.id.txtTelefoneContatoLocal);
        // Non-digits are dropped and only the first eleven digits are kept.
        telefone.setText("(11)98765-4321");
        assertEquals("11987654321", telefone.getText().toString());
        telefone.setText("119876543210000");
        assertEquals("11987654321", telefone.getText().toString());
    }
}
