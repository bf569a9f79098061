package br.com.norvolin.modulowebassist.objetoDominio.Eventos;

import com.google.gson.JsonObject;

/**
 * Posted on the bus by webAssistRepositorio: the server's reply, or mensagemErro on failure.
 */
public class ServicosDesejadosEvento {
    public String mensagemErro;
    public JsonObject retornoServicosDesejados;
}
