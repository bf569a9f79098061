/*
 * Once registered on an Otto bus, records what gets posted: each on overload catches one event
 * type and passes that event's error and reply fields to guardar. guardar files the entry under
 * the event's runtime class, so a later event of the same type and outcome replaces the earlier
 * one. total sums both maps, which lets a test wait until a number of outcomes has arrived.
 */
package br.com.norvolin.modulowebassist;

import br.com.norvolin.modulowebassist.objetoDominio.Eventos.AtendimentoAssociadoEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.AtendimentoEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.CheckListEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.DataCheckListEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.NovoAtendimentoEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.PosicaoPrestadorEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.ServicosDesejadosEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.SituacaoAtendimentoEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.TipoEventoEvento;
import br.com.norvolin.modulowebassist.objetoDominio.Eventos.TipoVeiculoEvento;

import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

/** Listens on the module's bus: each event's reply, or its error message, by event class. */
public class OuvinteBus {
    /**
     * Public and mutable: tests read the entries directly, and clearing both maps brings total
     * back to zero.
     */
    public final Map<Class<?>, JsonObject> respostas = new HashMap<>();
    public final Map<Class<?>, String> erros = new HashMap<>();

    /**
     * The error wins: when mensagemErro is non-null, the reply is ignored even if it is also set.
     * Neither put removes the other map's entry, so a type that first failed and later succeeded
     * ends up in both maps.
     */
    private void guardar(Object evento, String erro, JsonObject resposta) {
        if (erro != null) erros.put(evento.getClass(), erro);
        else respostas.put(evento.getClass(), resposta);
    }

    /**
     * A type present in both maps counts twice, while repeats of the same outcome for one type
     * count once.
     */
    public int total() {
        return respostas.size() + erros.size();
    }

    /**
     * Otto picks the handler by parameter type, so each event class needs its own overload here;
     * an event class without one is never recorded.
     */
    @Subscribe public void on(AtendimentoAssociadoEvento e) { guardar(e, e.mensagemErro, e.retornoAtendimentoAssociado); }
    @Subscribe public void on(AtendimentoEvento e) { guardar(e, e.mensagemErro, e.retornoAtendimento); }
    @Subscribe public void on(CheckListEvento e) { guardar(e, e.mensagemErro, e.retornoChecklist); }
    @Subscribe public void on(DataCheckListEvento e) { guardar(e, e.mensagemErro, e.retornoDataChecklist); }
    @Subscribe public void on(NovoAtendimentoEvento e) { guardar(e, e.mensagemErro, e.retornoNovoAtendimento); }
    @Subscribe public void on(PosicaoPrestadorEvento e) { guardar(e, e.mensagemErro, e.retornoPosicaoPrestador); }
    @Subscribe public void on(ServicosDesejadosEvento e) { guardar(e, e.mensagemErro, e.retornoServicosDesejados); }
    @Subscribe public void on(SituacaoAtendimentoEvento e) { guardar(e, e.mensagemErro, e.retornoSituacaoAtendimento); }
    @Subscribe public void on(TipoEventoEvento e) { guardar(e, e.mensagemErro, e.retornoTipoEvento); }
    @Subscribe public void on(TipoVeiculoEvento e) { guardar(e, e.mensagemErro, e.retornoTipoVeiculo); }
}
