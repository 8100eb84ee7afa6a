import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallarel.cacedesarrollo.sitexapp.MainActivity;
import com.gallarel.cacedesarrollo.sitexapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
        ListView lista = iniciar("[{'pedido': {'id': '1', 'destino': 'Centro', 'estado': 'Solicitado', 'fecha': '2026-12-01', 'hora': '10:30'}},"
                + " {'id': '2', 'origen': 'Norte', 'estado': 'Cancelado', 'fecha': '2026-12-02', 'hora': '08:15'}]");

        View envio = lista.getChildAt(0);
        assertEquals("Destino:", texto(envio, R.id.lblDestino_origen));
        assertEquals("Centro", texto(envio, R.id.txtDestinoArt));
        assertEquals("Solicitado", texto(envio, R.id.txtEstadoPedido));
        assertEquals(Color.parseColor("#f9a825"), color(envio));
        assertEquals("2026/12/01 10:30", texto(envio, R.id.txtHoraSolicitado));

        View devolucion = lista.getChildAt(1);
        assertEquals("Origen:", texto(devolucion, R.id.lblDestino_origen));
        assertEquals("Norte", texto(devolucion, R.id.txtDestinoArt));
        assertEquals(Color.parseColor("#c62828"), color(devolucion));
        assertEquals("2026/12/02 08:15", texto(devolucion, R.id.txtHoraSolicitado));
    }
}
