/*
 * Binds a list of order JSON objects to list rows, one row per order. getView inflates a row and
 * reads the order, unwrapping a nested "pedido" object when one is present. It shows the
 * destination or origin, the status in a color, and the date and time. It then posts an
 * asynchronous request for the order's detail lines. The reply's callback appends each article's
 * code, description and quantity as separate lines, and loads the article image on a background
 * task before setting it on the row's image view.
 */
package com.gallarel.cacedesarrollo.sitexapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gallarel.cacedesarrollo.sitexapp.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPedidosAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and to build the image loader configuration.
     */
    Context context;
    /**
     * The list passed in is kept by reference, so the count and items reflect its contents
     * whenever the list view asks.
     */
    List<JSONObject> itemsPedido;

    public ListPedidosAdapter(Context context, List<JSONObject> items) {
        this.context = context;
        itemsPedido = items;
    }

    @Override
    public int getCount() {
        return itemsPedido.size();
    }

    @Override
    public Object getItem(int position) {
        return itemsPedido.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not used, so the later network and
        // image callbacks write only into the row built by this call.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_pedido, null);

        JSONObject pedido = itemsPedido.get(position);
        // An entry may be the order itself or wrap it under "pedido". If unwrapping fails, the
        // outer object is kept.
        if (itemsPedido.get(position).has("pedido")) {
            try {
                pedido = itemsPedido.get(position).getJSONObject("pedido");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final TextView txtCantidad = ((TextView) itemView.findViewById(R.id.txtCantidadArt));
        final TextView txtCodigo = ((TextView) itemView.findViewById(R.id.txtCodigoArt));
        final TextView txtDescripcion = ((TextView) itemView.findViewById(R.id.txtDescripcionArt));
        final TextView txtHora = ((TextView) itemView.findViewById(R.id.txtHoraSolicitado));
        final TextView txtDestino = ((TextView) itemView.findViewById(R.id.txtDestinoArt));
        final TextView txtEstado = ((TextView) itemView.findViewById(R.id.txtEstadoPedido));
        final TextView lblDestino = ((TextView) itemView.findViewById(R.id.lblDestino_origen));
        final ImageView imgVwArticulo = ((ImageView) itemView.findViewById(R.id.imgArticulo));

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        try {
            // The label depends on which key the order carries. If "origen" is also absent,
            // getString throws, and the catch returns the row with only the fields set so far.
            if (pedido.has("destino")) {
                lblDestino.setText("Destino:");
                txtDestino.setText(pedido.getString("destino"));
            } else {
                lblDestino.setText("Origen:");
                txtDestino.setText(pedido.getString("origen"));
            }
            final String estado = pedido.getString("estado");
            txtEstado.setText(estado);
            // Any status other than the four matched here keeps the layout's default text color.
            if (estado.equals("Solicitado")) {
                txtEstado.setTextColor(Color.parseColor("#f9a825"));
            } else if (estado.equals("Cancelado") || estado.equals("Devuelto")) {
                txtEstado.setTextColor(Color.parseColor("#c62828"));
            } else if (estado.equals("En entrega")) {
                txtEstado.setTextColor(Color.parseColor("#2e7d32"));
            }
            // Dashes in the date become slashes, so fecha "a-b-c" with hora "h" is shown as "a/b/c
            // h".
            txtHora.setText(pedido.getString("fecha").replace("-", "/") + " " + pedido.getString("hora"));

            final String id = pedido.getString("id");
            params.add("pedidoId", id);

            // The post sends no request params, and the order id travels only in the path. The
            // callback runs after getView has already returned the row.
            client.post("http://shop-server.example:8181/eshop/pedido/" + id + "/detalle", null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String rest = new String(responseBody, "UTF-8");
                        System.out.println("La servilleta dice: " + rest);
                        JSONArray respuesta = new JSONArray(rest);
                        int tamanio = respuesta.length();
                        for (int i = 0; i < tamanio; i++) {
                            final JSONObject finalArticulo = respuesta.getJSONObject(i);

                            // A newline is added only from the second article on, so three
                            // articles give each view three lines with no leading blank line.
                            txtCodigo.append((i > 0 ? "\n" : "") + finalArticulo.getString("codigo"));
                            txtDescripcion.append((i > 0 ? "\n" : "") + finalArticulo.getString("descripcion"));
                            txtCantidad.append((i > 0 ? "\n" : "") + finalArticulo.getString("cantidad"));

                            // This configuration is built and passed to the singleton's init once
                            // per article inside the loop.
                            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                                    .threadPriority(Thread.NORM_PRIORITY - 2)
                                    .denyCacheImageMultipleSizesInMemory()
                                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                                    .writeDebugLogs()
                                    .build();

                            ImageLoader.getInstance().init(config);

                            // A one-element array lets doInBackground store the bitmap and
                            // onPostExecute read it, because captured locals must be final.
                            final Bitmap[] imgArticulo = new Bitmap[1];

                            new AsyncTask() {
                                @Override
                                protected Object doInBackground(Object[] voids) {
                                    try {
                                        // loadImageSync blocks, so it runs off the main thread. If
                                        // "img" is missing, the slot stays null and the image view
                                        // is cleared.
                                        imgArticulo[0] = ImageLoader.getInstance().loadImageSync(finalArticulo.getString("img"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Object o) {
                                    super.onPostExecute(o);
                                    // onPostExecute runs on the main thread, where view updates
                                    // are allowed.
                                    imgVwArticulo.setImageBitmap(imgArticulo[0]);
                                }
                            }.execute();

                        }

                    } catch (UnsupportedEncodingException e) {
                        // Decoding and JSON errors are only printed, and any lines appended before
                        // the error stay in the row.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // On failure the row keeps its order fields but gets no detail lines or image.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                }
            });
            // The row is returned right away, and the detail lines and image fill in later if the
            // request succeeds.
            return itemView;
        } catch (JSONException e) {
            e.printStackTrace();
            return itemView;
        }
    }
}
