/*
 * Reads the "pedidos" intent extra as a JSON array of objects and shows them in a ListView built
 * in code, whose rows come from ListPedidosAdapter. A missing extra gives an empty list.
 */
package com.gallarel.cacedesarrollo.sitexapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.gallarel.cacedesarrollo.sitexapp.adapters.ListPedidosAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<JSONObject> pedidos = new ArrayList<>();
        String extra = getIntent().getStringExtra("pedidos");
        if (extra != null) {
            try {
                JSONArray lista = new JSONArray(extra);
                for (int i = 0; i < lista.length(); i++) {
                    pedidos.add(lista.getJSONObject(i));
                }
            } catch (JSONException e) {
                // Malformed text adds no orders, while a non-object element keeps the ones before
                // it and drops the rest; either way the list still shows.
                e.printStackTrace();
            }
        }

        ListView listPedidos = new ListView(this);
        listPedidos.setAdapter(new ListPedidosAdapter(this, pedidos));
        setContentView(listPedidos);
    }
}
