package br.com.norvolin.modulowebassist;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.robolectric.RuntimeEnvironment;

import br.com.norvolin.modulowebassist.assistencia24hLib.Assistencia24hActivity_lib;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseConfiguracaoWebAssist;
import br.com.norvolin.modulowebassist.stubs.ServidorWebAssist;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the host app does for every run: the Web Assist server replacement and the configuration. */
public abstract class BaseModulo {
    protected ServidorWebAssist servidor;
    protected static final String TELEFONE_ASSISTENCIA = "08007271234";
    protected static final String CHASSI = "9BWZZZ377VT004251", CPF = "52998224725";

    /** A request for the member's active vehicle, event "Pane mecânica", as the form sends it. */
    protected static String pedido(String servico) {
        return "{\"chassi\":\"" + CHASSI + "\",\"documento\":\"" + CPF + "\",\"servico\":\"" + servico + "\",\"tipoEvento\":\"1\","
                + "\"enderecos\":{\"origem\":{\"lat\":-23.5614,\"lng\":-46.6558},\"destino\":{\"lat\":-23.5774,\"lng\":-46.6868}}}";
    }

    @Before
    public void iniciarServidor() throws IOException {
        // Robolectric keeps the preferences' cache between tests of one run: start with none stored.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        servidor = new ServidorWebAssist(0);
    }

    protected ActivityController<Assistencia24hActivity_lib> modulo;

    @After
    public void pararServidor() {
        // Closing the module unregisters its fragments from the bus, which outlives each test.
        if (modulo != null) modulo.pause().stop().destroy();
        servidor.parar();
    }

    protected ClasseConfiguracaoWebAssist configuracao() throws IOException {
        ClasseConfiguracaoWebAssist configuracao = new ClasseConfiguracaoWebAssist();
        configuracao.setLinkAssistencia24Horas(servidor.getLink());
        configuracao.setLoginWebAssist(servidor.getLogin());
        configuracao.setSenhaWebAssit(servidor.getSenha());
        try (InputStream associado = BaseModulo.class.getResourceAsStream("/associado.json")) {
            configuracao.setDadosAssociado(new String(associado.readAllBytes(), StandardCharsets.UTF_8));
        }
        configuracao.setTelefoneAssistencia1(TELEFONE_ASSISTENCIA);
        return configuracao;
    }

    /** Opens the module as the host app does. */
    protected Assistencia24hActivity_lib abrirModulo() throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Assistencia24hActivity_lib.class);
        intent.putExtra("ConfiguracaoWebAssist", configuracao());
        modulo = Robolectric.buildActivity(Assistencia24hActivity_lib.class, intent).setup();
        return modulo.get();
    }

    /** Picks an item as a user would, and lets the listener run. */
    protected static void selecionar(Spinner spinner, int posicao) {
        spinner.setSelection(posicao);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run until the condition holds (the server's replies arrive on it). */
    public static void esperar(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) throw new AssertionError("a resposta esperada não chegou");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static List<String> itens(Spinner spinner) {
        List<String> itens = new ArrayList<>();
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            itens.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return itens;
    }
}
