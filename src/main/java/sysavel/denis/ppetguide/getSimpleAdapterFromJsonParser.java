/*
 * Builds a two-line list adapter on a background thread from a request type and an id: some types
 * yield fixed rows, others download a JSON array from the guide server and turn its objects into
 * rows. makeBasicAdapter resets the row list, picks a case, and either calls addBasicInfo directly
 * or calls getFromJsonByUrl, which reads the array and routes each object to a parser by comparing
 * the request URL with the stored URL strings. Each parser passes rows to addBasicInfo, which
 * appends a map with keys name, subname, id and type unless the name is empty or an equal map is
 * already present. The finished list is bound to text1 and text2, with the second line drawn gray
 * and italic.
 */
package sysavel.denis.ppetguide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class getSimpleAdapterFromJsonParser extends AsyncTask<String, Void, SimpleAdapter> {

    /**
     * Base address; every other URL here is this string plus a query string, and rows from the
     * network come only from these URLs.
     */
    private static final String MainURL = "http://college.example/android/guide/guide.php";
    /**
     * Paired by position with the keys {"name", "subname"} in the adapter, so name goes to text1
     * and subname to text2.
     */
    private static final int[] controlIds = {android.R.id.text1, android.R.id.text2};
    /** Ссылка для общего перечня преподавателей и иных категорий сотрудников */
    private static final String basicPersonnelURL = MainURL.concat("?db=employ&out=basic");
    /** Ссылка для общего перечня аудиторий */
    private static final String basicAudienceURL = MainURL.concat("?db=map&out=basic");
    /**
     * The full URLs get "&id=" and the id appended before use; schedulesURL is requested as it
     * stands.
     */
    private static final String fullPersonnelURL = MainURL.concat("?db=employ");
    private static final String fullAudienceURL = MainURL.concat("?db=map");
    private static final String schedulesURL = MainURL.concat("?db=schedule");
    /**
     * The custom URLs are static, so they are shared by every instance; each is assigned just
     * before its request so that getFromJsonByUrl can recognise it by string equality.
     */
    private static String customBasicPersonnelURL = null;
    private static String customBasicAudienceURL = null;
    private static String customFullPersonnelURL = null;
    private static String customFullAudienceURL = null;
    /**
     * Used only as the context of the returned adapter.
     */
    private Context appContext;
    /**
     * Rebuilt on each makeBasicAdapter call; each element is one list row.
     */
    private ArrayList<HashMap<String, String>> basicArray; // общий массив основных данных
    /**
     * The context is stored for later, when doInBackground builds the adapter.
     */
    public getSimpleAdapterFromJsonParser(Context context) {
        appContext = context;
    }

    /**
     * The returned adapter is the task result that AsyncTask passes on to onPostExecute.
     */
    @Override
    protected SimpleAdapter doInBackground(String... strings) {
        return makeBasicAdapter(strings);
    }

    /**
     * Добавление в массив основной информации
     *
     * @param name    основная информация; например фио, наименование корпуса
     * @param subname дополнительная информация; например должность, адрес
     * @param id      идентификатор; например id
     * @param type    тип; например email
     */
    private void addBasicInfo(String name, String subname, String id, String type) {
        // A new map per call, so each row is its own object in the list.
        HashMap<String, String> basicInfo = new HashMap<>();
        basicInfo.clear();
        // A row with a null or empty name is dropped with all its other values; empty optional
        // values just leave their key out.
        if (name != null && !name.isEmpty()) {
            basicInfo.put("name", name);
            if (subname != null && !subname.isEmpty())
                basicInfo.put("subname", subname);
            if (id != null && !id.isEmpty())
                basicInfo.put("id", id);
            if (type != null && !type.isEmpty())
                basicInfo.put("type", type);
            // contains compares maps by content, so a row is skipped only when name and every
            // present optional key match an existing row; "Обед" appears twice in the rings list
            // with different times, so both rows are kept.
            if (!basicArray.contains(basicInfo)) basicArray.add(basicInfo);
        }
    }

    /**
     * Создание адаптера основой информации (широкая информация)
     *
     * @param strings тип основной информации и идентификатор
     */
    private SimpleAdapter makeBasicAdapter(String... strings) {
        // A fresh list each call, so rows from an earlier call never carry over.
        basicArray = new ArrayList<>();
        basicArray.clear();

        // strings needs at least two elements even for types that ignore the id; for the
        // URL-building cases a null id makes concat throw.
        String type = strings[0]; // тип основной информации
        String id = strings[1];

        // An unknown type adds nothing, and the adapter is returned with no rows.
        switch (type) {
            case "schedules":
                getFromJsonByUrl(schedulesURL);
                break;
            // Fixed rows; no network request is made.
            case "houses":
                addBasicInfo("Корпус #1", "Примерный проспект д.1", "1", null);
                addBasicInfo("Корпус #2", "Тестовая улица д.10", "2", null);
                addBasicInfo("Корпус #3", "Тестовая улица д.12", "3", null);
                addBasicInfo("Корпус #4", "Тестовая улица д.14а", "4", null);
                break;
            case "audience":
                // For id "2" this gives MainURL + "?db=map&out=basic&house=2".
                customBasicAudienceURL = basicAudienceURL.concat("&house=").concat(id);
                getFromJsonByUrl(customBasicAudienceURL);
                break;
            case "personnelunits":
                // Fixed rows whose id values are words rather than numbers.
                addBasicInfo("Все", "Отобразить весь персонал", "all", null);
                addBasicInfo("Администрация", "Отобразить только администрацию", "admins", null);
                addBasicInfo("Преподаватели", "Отобразить только преподавателей", "teachers", null);
                addBasicInfo("Мастера", "Отобразить только мастеров", "masters", null);
                addBasicInfo("Воспитатели", "Отобразить только воспитателей", "caregivers", null);
                break;
            case "personnel":
                // For id "teachers" this gives MainURL + "?db=employ&out=basic&unit=teachers",
                // which the dispatch in getFromJsonByUrl matches to getBasicPersonnelJson.
                customBasicPersonnelURL = basicPersonnelURL.concat("&unit=").concat(id);
                getFromJsonByUrl(customBasicPersonnelURL);
                break;
            // Header rows and time rows share one list with no id or type; only the text tells
            // them apart, and repeated subnames such as "Первая пара" survive deduplication
            // because their names differ.
            case "rings":
                addBasicInfo("Понедельник - Суббота", "Очная форма обучения", null, null);
                addBasicInfo("08:30 - 09:15", "Первый урок", null, null);
                addBasicInfo("09:20 - 10:05", "Второй урок", null, null);
                addBasicInfo("10:10 - 10:55", "Третий урок", null, null);
                addBasicInfo("10:55 - 11:15", "Обед", null, null);
                addBasicInfo("11:15 - 12:00", "Четвертый урок", null, null);
                addBasicInfo("12:00 - 12:20", "Обед", null, null);
                addBasicInfo("12:20 - 13:05", "Пятый урок", null, null);
                addBasicInfo("13:10 - 13:55", "Шестой урок", null, null);
                addBasicInfo("14:05 - 14:50", "Седьмой урок", null, null);
                addBasicInfo("14.55 - 15:40", "Восьмой урок", null, null);

                addBasicInfo("Понедельник - Пятница", "Заочная форма обучения", null, null);
                addBasicInfo("15:00 - 16:30", "Первая пара", null, null);
                addBasicInfo("16:40 - 18:10", "Вторая пара", null, null);
                addBasicInfo("18:20 - 19:50", "Третья пара", null, null);
                addBasicInfo("20:00 - 21:30", "Четвертрая пара", null, null);

                addBasicInfo("Суббота - Воскресенье", "Заочная форма обучения", null, null);
                addBasicInfo("09:00 - 10:30", "Первая пара", null, null);
                addBasicInfo("10:40 - 12:10", "Вторая пара", null, null);
                addBasicInfo("12:20 - 13:50", "Третья пара", null, null);
                addBasicInfo("14:00 - 15:30", "Четвертая пара", null, null);
                break;
            case "fullpersonnel":
                // The full personnel record is requested by the id, e.g. id "5" appends "&id=5" to
                // fullPersonnelURL.
                customFullPersonnelURL = fullPersonnelURL.concat("&id=").concat(id);
                getFromJsonByUrl(customFullPersonnelURL);
                break;
            case "fullaudience":
                // Parsing this response can trigger a nested personnel request; see
                // getFullAudienceJson.
                customFullAudienceURL = fullAudienceURL.concat("&id=").concat(id);
                getFromJsonByUrl(customFullAudienceURL);
                break;
        }

        // Rows without a "subname" key leave text2 empty.
        return new SimpleAdapter(appContext, basicArray, android.R.layout.simple_list_item_2,
                new String[]{"name", "subname"}, controlIds) {

            // Views are recycled, so the style is reapplied on every call to keep every reused row
            // consistent.
            @Override
            public View getView (int position, View convertView, ViewGroup parent){
                // переопределение базового поведения для второго TextView
                View view = super.getView(position, convertView, parent);
                // super.getView has already bound the text; only the look of the second line
                // changes here.
                TextView t2 = view.findViewById(android.R.id.text2);
                t2.setTextColor(Color.GRAY);
                // Passing the current typeface keeps its family and only adds the italic style.
                t2.setTypeface(t2.getTypeface(), Typeface.ITALIC);
                return view;
            }
        };

    }

    /**
     * Получение JSON с сервера по URL
     *
     * @param url Ссылка для получения JSON
     */
    private void getFromJsonByUrl(String url) {
        // On an IOException the rows parsed so far stay in basicArray and are still shown; the
        // error is only printed.
        try {
            // получение JSON по ссылке
            InputStream is = new getJson().byUrl(url);
            // A null stream adds no rows.
            if (is != null) { // если данные получены
                // The reader, and with it the connection, is closed however the reading ends.
                try (JsonReader jsonReader = new JsonReader(new InputStreamReader(is))) { // JSON поток
                    // The response must be a top-level JSON array of objects.
                    jsonReader.beginArray(); // начало считывания JSON
                    // Routing is decided per element by which stored URL equals url;
                    // customBasicPersonnelURL may be null, and equals(null) is simply false.
                    while (jsonReader.hasNext()) { // пока в массиве есть объекты
                        /* Определение отображения данных
                           по ссылке, откуда они получены */
                        if (url.equals(basicPersonnelURL) || url.equals(customBasicPersonnelURL))
                            getBasicPersonnelJson(jsonReader);
                        else if (url.equals(basicAudienceURL) || url.equals(customBasicAudienceURL))
                            getBasicAudienceJson(jsonReader);
                        else if (url.equals(customFullPersonnelURL))
                            getFullPersonnelJson(jsonReader);
                        else if (url.equals(customFullAudienceURL))
                            getFullAudienceJson(jsonReader);
                        else if (url.equals(schedulesURL))
                            getSchedulesJson(jsonReader);
                    }
                    // Reached only after every element has been consumed by a parser.
                    jsonReader.endArray();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Получение JSON данных для общего перечня сотрудников
     * @param jsonReader JSON объект потока
     */
    private void getBasicPersonnelJson(JsonReader jsonReader) throws IOException {

        // fullname is built by concatenation in the order the keys arrive, e.g. surname "A", name
        // "B", patronymic "C" gives "A B C".
        String fullname = null, post = null, p_id = null, main_post = null;
        String separator = " ";
        jsonReader.beginObject();// начало считывания объекта
        while (jsonReader.hasNext()) { // пока имеются пары имя-значение
            String nameJson = jsonReader.nextName(); // получение имени
            // A null value fails its check and falls through to skipValue, so null fields are
            // skipped rather than read.
            if (nameJson.equals("surname") && jsonReader.peek() != JsonToken.NULL)
                fullname = jsonReader.nextString(); // фамилия
            else if (nameJson.equals("name") && jsonReader.peek() != JsonToken.NULL)
                fullname = fullname.concat(separator).concat(jsonReader.nextString()); // имя
            else if (nameJson.equals("patronymic") && jsonReader.peek() != JsonToken.NULL)
                fullname = fullname.concat(separator).concat(jsonReader.nextString()); // отчество
            else if (nameJson.equals("post") && jsonReader.peek() != JsonToken.NULL)
                post = jsonReader.nextString(); // должность
            else if (nameJson.equals("main_post") && jsonReader.peek() != JsonToken.NULL)
                main_post = jsonReader.nextString(); // основная должность
            else if (nameJson.equals("id_personnel") && jsonReader.peek() != JsonToken.NULL)
                p_id = jsonReader.nextString(); // ID
            else
                jsonReader.skipValue();
        }
        // The row is added only after the whole object is read, since the subname choice needs
        // both post fields.
        jsonReader.endObject(); // конец считывания объекта

        // main_post wins when non-empty; otherwise post is used, and the row type is always
        // "person".
        if (main_post != null && !main_post.isEmpty()) // если основная должность не пуста
            addBasicInfo(fullname, main_post, p_id, "person");
        else
            addBasicInfo(fullname, post, p_id, "person");
    }

    /**
     * Получение JSON данных для общего перечня аудиторий
     * @param jsonReader JSON объект потока
     */
    private void getBasicAudienceJson(JsonReader jsonReader) throws IOException {

        // Each field stays null unless the object supplies it.
        String caption = null, description = null, id_audience = null;
        jsonReader.beginObject(); // начало считывания объекта
        while (jsonReader.hasNext()) { // пока имеются пары имя-значение
			String nameJson = jsonReader.nextName(); // получение имени
			// Keys not listed here are skipped, so extra server fields do nothing.
			if (nameJson.equals("caption") && jsonReader.peek() != JsonToken.NULL)
                caption = jsonReader.nextString(); // наименование
            else if (nameJson.equals("description") && jsonReader.peek() != JsonToken.NULL)
                description = jsonReader.nextString(); // описание
            else if (nameJson.equals("id_audience") && jsonReader.peek() != JsonToken.NULL)
                id_audience = jsonReader.nextString(); // ID
            else
                jsonReader.skipValue();
        }
        jsonReader.endObject(); // конец считывания объекта

        // Without a caption the object yields no row, because addBasicInfo drops rows with empty
        // names.
        addBasicInfo(caption, description, id_audience, null);
    }

    /**
     * Получение JSON данных для полной информации о персонале
     * @param jsonReader JSON объект потока
     */
    private void getFullPersonnelJson(JsonReader jsonReader) throws IOException {

        // Unlike the basic parser, each field here becomes its own row, with a fixed label as
        // subname.
        String fullname = null;
        String separator = " ";
        jsonReader.beginObject(); // начало считывания объекта
        while (jsonReader.hasNext()) { // пока имеются пары имя-значение
            String nameJson = jsonReader.nextName(); // получение имени
            // The name row appears only when patronymic is present, since that branch is where the
            // finished full name is added.
            if (nameJson.equals("surname") && jsonReader.peek() != JsonToken.NULL)
                fullname = jsonReader.nextString(); // фамилия
            else if (nameJson.equals("name") && jsonReader.peek() != JsonToken.NULL)
                fullname = fullname.concat(separator).concat(jsonReader.nextString()); // имя
            else if (nameJson.equals("patronymic") && jsonReader.peek() != JsonToken.NULL)
                addBasicInfo(fullname.concat(separator)
                        .concat(jsonReader.nextString()), "ФИО", null, "persona"); // отчество
            else if (nameJson.equals("post") && jsonReader.peek() != JsonToken.NULL)
                addBasicInfo(jsonReader.nextString(), "Должность", null, null); // должность
            else if (nameJson.equals("main_post") && jsonReader.peek() != JsonToken.NULL) {
                // Rows appear in the order the keys arrive in the JSON object.
                addBasicInfo(jsonReader.nextString(), "Основная должность", null, null);
            } else if (nameJson.equals("category") && jsonReader.peek() != JsonToken.NULL)
                addBasicInfo(jsonReader.nextString(), "Категория", null, null); // категория
            else if (nameJson.equals("level_edu") && jsonReader.peek() != JsonToken.NULL)
                addBasicInfo(jsonReader.nextString(), "Образование", null, null); // образование
            else if (nameJson.equals("experience_total") && jsonReader.peek() != JsonToken.NULL)
                addBasicInfo(jsonReader.nextString(), "Общий стаж работы (лет)", null, null);
            else if (nameJson.equals("experience_college") && jsonReader.peek() != JsonToken.NULL)
                addBasicInfo(jsonReader.nextString(), "Стаж работы в сфере образования (лет)", null, null);
            else if (nameJson.equals("email") && jsonReader.peek() != JsonToken.NULL)
                addBasicInfo(jsonReader.nextString(), "E-mail для связи", null, "email");
            else if (nameJson.equals("site") && jsonReader.peek() != JsonToken.NULL)
                addBasicInfo(jsonReader.nextString(), "Персональный сайт", null, "site");
            else
                jsonReader.skipValue();
        }
        // Rows with type "email" and "site" carry the value as the name, with no id.
        jsonReader.endObject(); // конец считывания объекта
    }

    /**
     * Получение JSON данных для полной информации об аудиториях
     * @param jsonReader JSON объект потока
     */
    private void getFullAudienceJson(JsonReader jsonReader) throws IOException {

        // Each recognised field becomes one row, labelled by its subname.
        jsonReader.beginObject(); // начало считывания объекта
        while (jsonReader.hasNext()) { // пока имеются пары имя-значение
            String nameJson = jsonReader.nextName(); // получение имени
            // Values are read with nextString, so numeric fields such as floor and capacity arrive
            // as their text.
            if (nameJson.equals("caption") && jsonReader.peek() != JsonToken.NULL)
                addBasicInfo(jsonReader.nextString(), "Аудитория", null, null);
            else if (nameJson.equals("floor") && jsonReader.peek() != JsonToken.NULL)
                addBasicInfo(jsonReader.nextString(), "Этаж", null, null);
            else if (nameJson.equals("house") && jsonReader.peek() != JsonToken.NULL)
                addBasicInfo(jsonReader.nextString(), "Корпус", null, null);
            else if (nameJson.equals("capacity") && jsonReader.peek() != JsonToken.NULL)
                addBasicInfo(jsonReader.nextString(), "Вместительность", null, null);
            else if (nameJson.equals("type") && jsonReader.peek() != JsonToken.NULL)
                addBasicInfo(jsonReader.nextString(), "Тип", null, null);
            else if (nameJson.equals("description") && jsonReader.peek() != JsonToken.NULL)
                addBasicInfo(jsonReader.nextString(), "Описание", null, null);
            else if (nameJson.equals("id_personnel") && jsonReader.peek() != JsonToken.NULL) {
                // This overwrites the shared customBasicPersonnelURL so the nested call below is
                // routed to getBasicPersonnelJson.
                customBasicPersonnelURL = basicPersonnelURL
                        .concat("&id=")
                        .concat(jsonReader.nextString()); // ID сотрудника
                // A second request runs while this reader is paused mid-object; its person row is
                // appended to the same basicArray between the audience rows.
                getFromJsonByUrl(customBasicPersonnelURL);
            } else
                jsonReader.skipValue();
        }
        // Control then returns to the outer loop, whose url still equals customFullAudienceURL.
        jsonReader.endObject(); // конец считывания объекта
    }

    /**
     * Получение JSON данных для перечня расписаний
     * @param jsonReader JSON объект потока
     */
    private void getSchedulesJson(JsonReader jsonReader) throws IOException {

        // Defaults are empty strings, so the concat below never sees null.
        String title = "", description = "", url = "", period = "";
        jsonReader.beginObject(); // начало считывания объекта
        while (jsonReader.hasNext()) { // пока имеются пары имя-значение
            String nameJson = jsonReader.nextName(); // получение имени
            if (nameJson.equals("short_title") && jsonReader.peek() != JsonToken.NULL)
                title = jsonReader.nextString(); // краткое наименование
            else if (nameJson.equals("description") && jsonReader.peek() != JsonToken.NULL)
                description = jsonReader.nextString(); // описание
            else if (nameJson.equals("period") && jsonReader.peek() != JsonToken.NULL)
                period = jsonReader.nextString(); // период
            else if (nameJson.equals("url") && jsonReader.peek() != JsonToken.NULL)
                url = jsonReader.nextString(); // ссылка
            else
                jsonReader.skipValue();
        }
        // The object is fully read before its single row is added.
        jsonReader.endObject(); // конец считывания объекта
        // The url is stored under the "id" key; with description "X" and period "Y" the subname is
        // "X Y", and with both missing it is " ", which still counts as non-empty.
        addBasicInfo(title, description.concat(" ").concat(period), url, null);
    }
}
