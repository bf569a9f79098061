/*
 * Displays 24-hour assistance history records in a RecyclerView, one card per record. The
 * constructor takes the records plus a list of attendance situations. onBindViewHolder fills a
 * card's four text fields from the record at that position and turns the record's situation id
 * into a description by searching the situations list. ViewHolder looks up the card's TextViews
 * once, so binding only has to set text.
 */
package br.com.norvolin.modulowebassist.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.norvolin.modulowebassist.R;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseHistoricoAssistencia24h_lib;
import br.com.norvolin.modulowebassist.objetoDominio.ClasseSituacaoAtendimento;

import java.util.List;

public class adapterGridAssistencia24h_lib extends RecyclerView.Adapter<adapterGridAssistencia24h_lib.ViewHolder> {

    Context _context;
    RecyclerView _recycle;
    List<ClasseHistoricoAssistencia24h_lib> _minhaLista;
    /**
     * Lookup table for situation descriptions, searched on every bind; if it is null, the bind
     * falls into the catch block and shows the toast.
     */
    List<ClasseSituacaoAtendimento> _listaTiposAtendimento;

    public adapterGridAssistencia24h_lib(Context context, RecyclerView recycle, List<ClasseHistoricoAssistencia24h_lib> minhalista, List<ClasseSituacaoAtendimento> listaTiposAtendimento) {
        this._context = context;
        this._recycle = recycle;
        this._minhaLista = minhalista;
        this._listaTiposAtendimento = listaTiposAtendimento;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_historico_assistencia24h_lib, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            holder.codAssistencia.setText(String.valueOf(_minhaLista.get(position).getCodAssistencia()));
            // The forecast is joined to a unit, so a value of 15 shows as "15 minuto(s)".
            holder.previsao.setText(String.valueOf(_minhaLista.get(position).getPrevisao() + " minuto(s)"));
            holder.protocolo.setText(_minhaLista.get(position).getProtocolo());

            String descSituacao = "";

            // Linear scan over all situations: when several ids match, the last match wins, and
            // with no match the situation text is left empty.
            for (int i =0; i < _listaTiposAtendimento.size(); i++)
            {

                if(_listaTiposAtendimento.get(i).getId().equals(_minhaLista.get(position).getSituacao()))
                {
                    descSituacao = _listaTiposAtendimento.get(i).getDescricao();
                }
            }

            holder.situacao.setText(descSituacao);


        } catch (Exception e) {
            // Any failure while binding shows a short toast instead of crashing, and the card
            // keeps whatever text had been set before the failure.
            Toast.makeText(_context, "Ocorreu uma falha ao carregar lista.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows.
        if (_minhaLista == null) {
            return 0;
        } else {
            return _minhaLista.size();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView codAssistencia;
        private final TextView previsao;
        private final TextView protocolo;
        private final TextView situacao;


        /**
         * Resolves the four TextViews once per inflated card; binding then only changes their
         * text.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            codAssistencia = itemView.findViewById(R.id.txtAssistencia_lib);
            previsao = itemView.findViewById(R.id.txtPrevisaoAssistencia_lib);
            protocolo = itemView.findViewById(R.id.txtProtocoloAssistencia_lib);
            situacao = itemView.findViewById(R.id.txtSituacaoAssistencia_lib);

        }
    }
}
