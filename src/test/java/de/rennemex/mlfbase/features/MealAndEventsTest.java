package de.rennemex.mlfbase.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import backend.Reply;

import java.text.SimpleDateFormat;
import java.util.Date;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.events.EventsActivity;
import de.rennemex.mlfbase.features.events.EventsDetailActivity;
import de.rennemex.mlfbase.features.meal_of_the_day.MealOfTheDayActivity;
import de.rennemex.mlfbase.features.meal_of_the_day.MealOfTheDayDetailActivity;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class MealAndEventsTest extends ContentTest {

    @Test
    public void todaysMealsWithTheAdditivesTextAndARowOpensItsDetail() throws Exception {
        startApp(true);
        MealOfTheDayActivity screen = open(MealOfTheDayActivity.class, "MealOfTheDay");
        // The additives line is checked as one string, holding the intro sentence and the numbered
        // additives together.
        assertEquals("Alle Gerichte mit Salat. Zusatzstoffe: 1 Farbstoff, 2 Konservierungsstoff", text(screen, R.id.textMOFDAdditives));

        // the meal that has ended and the one without dates are not offered
        ListView list = screen.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Gulasch mit Klößen", rowText(list, 0, R.id.mainText));
        // The price is expected in German format, with a decimal comma and the euro sign after the
        // amount.
        assertEquals("6,50 €", rowText(list, 0, R.id.subText));

        // After filtering, row 1 is the curry, so its detail text and image must come from that
        // article.
        MealOfTheDayDetailActivity detail = follow(MealOfTheDayDetailActivity.class, tap(list, 1));
        assertEquals("Gemüsecurry", text(detail, R.id.textMaintitle));
        assertEquals("Mit Reis.", text(detail, R.id.textView));
        assertTrue(loadedImage("ImageId=meal-curry").contains("/image?"));
    }

    @Test
    public void eventsOfTodayAndARowOpensThatEventNotTheOneAtItsRawPosition() {
        startApp(true);
        EventsActivity screen = open(EventsActivity.class, "Events");
        ListView list = screen.findViewById(R.id.activity_groupedtabledetails_listview);
        // the first event served has ended
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Weinprobe", rowText(list, 0, R.id.mainText));
        assertEquals("Freitag 18 Uhr", rowText(list, 0, R.id.subText));

        // Row 0 shows the first event that is still valid, which is the second one served. Opening
        // it must show Weinprobe, not the ended event at raw index 0.
        EventsDetailActivity detail = follow(EventsDetailActivity.class, tap(list, 0));
        assertEquals("Weinprobe", text(detail, R.id.textMaintitle));
        // The description and the admission line are expected joined with no space between them.
        assertEquals("Weine aus der Region probieren.Eintritt frei", text(detail, R.id.textView));
    }

    @Test
    public void anEventIsValidFromItsFirstDayToTheEndOfItsLastDay() {
        startApp(true);
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        // Both dates are formatted as dd.MM.yyyy, the format the articles' ValidFrom and
        // ValidUntil use. Tomorrow is taken as now plus 24 hours.
        String tomorrow = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        CacheModel events = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                .where(de.rennemex.mlfbase.CacheModelDao.Properties.FeatureName.eq("Events")).list().get(0);
        // Three events: one ends today and is kept, one starts tomorrow and is dropped, and one
        // starts and ends today and is kept, because validity lasts to the end of the last day.
        events.setValue("{\"articles\":["
                + "{\"ArticleGuid\":\"a\",\"ArticleNumber\":\"1\",\"Title\":\"Endet heute\",\"ValidFrom\":\"01.01.2020\",\"ValidUntil\":\"" + today + "\"},"
                + "{\"ArticleGuid\":\"b\",\"ArticleNumber\":\"2\",\"Title\":\"Beginnt morgen\",\"ValidFrom\":\"" + tomorrow + "\",\"ValidUntil\":\"31.12.2099\"},"
                + "{\"ArticleGuid\":\"c\",\"ArticleNumber\":\"3\",\"Title\":\"Beginnt heute\",\"ValidFrom\":\"" + today + "\",\"ValidUntil\":\"" + today + "\"}]}");
        App.getInstance().getDaoSession().getCacheModelDao().update(events);

        ListView list = open(EventsActivity.class, "Events").findViewById(R.id.activity_groupedtabledetails_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Endet heute", rowText(list, 0, R.id.mainText));
        assertEquals("Beginnt heute", rowText(list, 1, R.id.mainText));
    }

    @Test
    public void withNoEventTodayTheLoadEndsInTheNoDataView() throws Exception {
        startApp(true);
        String ended = "{\"articles\":[{\"ArticleGuid\":\"a\",\"ArticleNumber\":\"1\",\"Title\":\"Vorbei\",\"ValidFrom\":\"01.01.2020\",\"ValidUntil\":\"02.01.2020\"}]}";
        CacheModel events = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                .where(de.rennemex.mlfbase.CacheModelDao.Properties.FeatureName.eq("Events")).list().get(0);
        events.setValue(ended);
        App.getInstance().getDaoSession().getCacheModelDao().update(events);
        backend.handle("/pe/GetAllArticlesOfCategory", r -> Reply.json(200, ended));

        EventsActivity screen = open(EventsActivity.class, "Events");
        // Started services are run by hand so that the screen's load actually happens.
        runStartedServices();
        // Once the load finds nothing current, the wrapper container is expected to hold a
        // NoDataFragment.
        waitFor(() -> screen.getFragmentManager().findFragmentById(R.id.wrapper) instanceof NoDataFragment);
        assertTrue(screen.getFragmentManager().findFragmentById(R.id.wrapper) instanceof NoDataFragment);
    }
}
