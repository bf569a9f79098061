package br.com.norvolin.modulowebassist.objetoDominio;

/**
 * One checklist answer: the question id, the answer (option id or written text) and whether it was
 * written.
 */
public class ClasseRespostaCheckListDTO {
    public String pergunta;
    public String resposta;
    public boolean respostaDescritiva;
}
