/*
 * Robolectric tests that start MainActivity with a JSON "pedidos" extra and check the row views
 * its list shows. iniciar builds the activity and returns its list, and texto and color read one
 * row's views by id. The second test also runs ShopServer so rows can load article lines and an
 * image, and polls until that work finishes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.cacedesarrollo.sitexapp.MainActivity;
import com.gallarel.cacedesarrollo.sitexapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs the activity through resume, and idling the main looper runs the tasks queued
     * so far, so the list has child rows before callers use getChildAt.
     */
    private static ListView iniciar(String pedidos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pedidos", pedidos);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    private static int color(View fila) {
        return ((TextView) fila.findViewById(R.id.txtEstadoPedido)).getCurrentTextColor();
    }

    @Test
    public void filaMuestraDestinoOrigenEstadoYFecha() {
        // The first order is wrapped in a "pedido" object while the others are flat, so both
        // shapes must give the same row fields; org.json accepts the single quotes.
        ListView lista = iniciar("[{'pedido': {'id': '1', 'destino': 'Centro', 'estado': 'Solicitado', 'fecha': '2026-12-01', 'hora': '10:30'}},"
                + " {'id': '2', 'origen': 'Norte', 'estado': 'Cancelado', 'fecha': '2026-12-02', 'hora': '08:15'}, {'id': '3', 'origen': 'Oeste', 'estado': 'Solicitado'}]");

        View envio = lista.getChildAt(0);
        assertEquals("Destino:", texto(envio, R.id.lblDestino_origen));
        assertEquals("Centro", texto(envio, R.id.txtDestinoArt));
        assertEquals("Solicitado", texto(envio, R.id.txtEstadoPedido));
        assertEquals(Color.parseColor("#f9a825"), color(envio));
        // Dashes in fecha become slashes, and hora follows after one space.
        assertEquals("2026/12/01 10:30", texto(envio, R.id.txtHoraSolicitado));

        // With origen and no destino, the label switches to Origen: and the same text view shows
        // origen.
        View devolucion = lista.getChildAt(1);
        assertEquals("Origen:", texto(devolucion, R.id.lblDestino_origen));
        assertEquals("Norte", texto(devolucion, R.id.txtDestinoArt));
        assertEquals(Color.parseColor("#c62828"), color(devolucion));

        // an order missing its fecha still gets its row
        assertEquals("Oeste", texto(lista.getAdapter().getView(2, null, lista), R.id.txtDestinoArt));
    }

    @Test
    public void filaTraeArticuloEImagenDelServidor() throws Exception {
        ShopServer servidor = new ShopServer();
        try {
            servidor.agregarLinea("7", new JSONObject("{'codigo': 'ART-7', 'descripcion': 'Tornillo', 'cantidad': '12',"
                    + " 'img': 'http://shop-server.example:8181/img/ART-7.png'}"));
            // The row is expected to join the lines of each column with a newline, in the order
            // they were added.
            servidor.agregarLinea("7", new JSONObject("{'codigo': 'ART-8', 'descripcion': 'Tuerca', 'cantidad': '3', 'img': 'http://shop-server.example:8181/img/ART-7.png'}"));
            ListView lista = iniciar("[{'id': '8', 'destino': 'Este', 'estado': 'Devuelto', 'fecha': '2026-12-04', 'hora': '12:00'},"
                    + " {'id': '7', 'destino': 'Sur', 'estado': 'En entrega', 'fecha': '2026-12-03', 'hora': '09:00'}]");
            View conDetalle = lista.getChildAt(1);
            ImageView imagen = (ImageView) conDetalle.findViewById(R.id.imgArticulo);
            // Waits at most 200 × 50 ms, about ten seconds, for the image to arrive. Each pass
            // idles the main looper so results posted back to it are applied.
            for (int i = 0; i < 200 && imagen.getDrawable() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals("ART-7\nART-8", texto(conDetalle, R.id.txtCodigoArt));
            assertEquals("Tornillo\nTuerca", texto(conDetalle, R.id.txtDescripcionArt));
            assertEquals("12\n3", texto(conDetalle, R.id.txtCantidadArt));
            assertNotNull(((BitmapDrawable) imagen.getDrawable()).getBitmap());

            // an order the server doesn't hold gets no article
            View sinDetalle = lista.getChildAt(0);
            // The server answers 404 for order 8, so its three article fields stay empty while its
            // estado still shows.
            assertEquals("Devuelto", texto(sinDetalle, R.id.txtEstadoPedido));
            assertEquals("", texto(sinDetalle, R.id.txtCodigoArt) + texto(sinDetalle, R.id.txtDescripcionArt) + texto(sinDetalle, R.id.txtCantidadArt));
        } finally {
            servidor.detener();
        }
    }
}
