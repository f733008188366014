package sysavel.denis.ppetguide;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Загрузка ответа сервера по ссылке
 */
public class getJson {

    /**
     * HTTP GET по ссылке
     *
     * @param url ссылка
     * @return тело ответа, или null, если запрос не удался
     */
    public InputStream byUrl(String url) {
        try {
            // getInputStream throws for an error status, such as 404, as for a failed connection.
            return new URL(url).openConnection().getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
