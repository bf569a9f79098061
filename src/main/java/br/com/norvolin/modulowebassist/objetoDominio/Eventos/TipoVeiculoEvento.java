package br.com.norvolin.modulowebassist.objetoDominio.Eventos;

import com.google.gson.JsonObject;

/**
 * Posted on the bus by webAssistRepositorio: the server's reply, or mensagemErro on failure.
 */
public class TipoVeiculoEvento {
    public String mensagemErro;
    public JsonObject retornoTipoVeiculo;
}
