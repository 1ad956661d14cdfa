/*
 * Checks the identity rules of the entity classes. A MusicSet's sameness and equality are
 * compared, a MusicSet survives a JSON round trip, and broken JSON falls back to an empty set.
 * Music equality is checked by id alone.
 */
package com.prisario.music.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityTest {

    @Test
    public void groupSetsAreTheSameByNameButEqualOnlyWithTheSameCheck() {
        // Negative ids mark group sets, matched here by name; the differing counts of 3 and 5
        // affect neither isSameSet nor equals.
        MusicSet rock = new MusicSet(-8, "Rock", 3);
        MusicSet rockAgain = new MusicSet(-8, "Rock", 5);
        assertTrue(rock.isSameSet(rockAgain));
        assertEquals(rock, rockAgain);
        assertEquals(rock.hashCode(), rockAgain.hashCode());
        assertFalse(rock.isSameSet(new MusicSet(-8, "Jazz", 3)));
        // Only the checked flag separates the two sets: isSameSet still holds while equals no
        // longer does.
        rockAgain.setChecked(true);
        assertTrue(rock.isSameSet(rockAgain));
        assertNotEquals(rock, rockAgain);
        // playlists are told apart by id alone
        assertTrue(new MusicSet(4, "a", 0).isSameSet(new MusicSet(4, "b", 0)));
    }

    @Test
    public void malformedJsonGivesAnEmptySet() {
        // Truncated JSON yields id -1 and an empty name instead of throwing.
        MusicSet set = MusicSet.fromJson("{\"id\": 7, \"name\": ");
        assertEquals(-1, set.getMusicSetId());
        assertEquals("", set.getName());
        MusicSet back = MusicSet.fromJson(new MusicSet(7, "Road", 2).toJson());
        assertEquals(7, back.getMusicSetId());
        assertEquals("Road", back.getName());
        assertEquals(2, back.getMusicCount());
    }

    @Test
    public void musicIsEqualByIdAlone() {
        // Equality ignores name and path, so two objects built with id 3 are equal and hash alike.
        Music a = new Music(3);
        a.setName("One");
        Music b = new Music(3);
        b.setPath("/other.mp3");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new Music(4));
    }
}
