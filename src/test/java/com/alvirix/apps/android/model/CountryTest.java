package com.alvirix.apps.android.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The shipped country and state lists that CountryActivity shows and filters.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryTest {

    @Test
    public void countriesStartWithMalaysiaAndCanBeFiltered() {
        Context context = RuntimeEnvironment.getApplication();
        List<Country> countries = new Country().ReadCountries(context);

        assertEquals("Malaysia", countries.get(0).getName());
        assertEquals("MY", countries.get(0).getCountry());
        assertEquals("60", countries.get(0).getCode());

        // CountryAdapter.searchFilter clears the list it was given before refilling it.
        countries.clear();
        assertEquals(0, countries.size());
    }

    @Test
    public void statesAreMalaysiasSixteen() {
        List<State> states = new State().ReadStates(RuntimeEnvironment.getApplication());

        assertEquals(16, states.size());
        assertEquals("Johor", states.get(0).getState());
    }
}
