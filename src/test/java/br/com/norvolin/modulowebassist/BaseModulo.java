package br.com.norvolin.modulowebassist;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

    @Before
    public void iniciarServidor() throws IOException {
        servidor = new ServidorWebAssist(0);
    }

    @After
    public void pararServidor() {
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
    protected ActivityController<Assistencia24hActivity_lib> abrirModulo() throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Assistencia24hActivity_lib.class);
        intent.putExtra("ConfiguracaoWebAssist", configuracao());
        return Robolectric.buildActivity(Assistencia24hActivity_lib.class, intent).setup();
    }

    /** Lets the main thread run until the condition holds (the server's replies arrive on it). */
    protected static void esperar(BooleanSupplier condicao) {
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
