/*
 * The server's reply to a new request, read-only. impedimentos is kept as a raw JsonElement, so
 * the caller must inspect its shape.
 */
package br.com.norvolin.modulowebassist.objetoDominio;

import com.google.gson.JsonElement;

/**
 * The server's answer to a new request.
 */
public class ClasseNovoAtendimentoDTO {
    private String protocolo;
    private String mensagemAssistencia;
    private JsonElement impedimentos;

    public String getProtocolo() {
        return protocolo;
    }

    public String getMensagemAssistencia() {
        return mensagemAssistencia;
    }

    public JsonElement getImpedimentos() {
        return impedimentos;
    }
}
