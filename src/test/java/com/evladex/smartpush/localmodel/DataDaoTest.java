/*
 * Walks one table through every operation in sequence, so each step relies on the rows that
 * earlier steps left behind.
 */
package com.evladex.smartpush.localmodel;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The failed-acknowledgement table on the real SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class DataDaoTest {

	@Test
	public void rowsAreInsertedReadInOrderUpdatedAndDeleted() {
		DataDao dao = new DataDao(RuntimeEnvironment.getApplication());
		// insert returns the new row id, which is used later for update and delete. The third
		// message holds both kinds of quote to show that values are stored as given.
		long first = dao.insert(new DataDao.DataTo("a@host/r", "{\"msg\":\"1\"}", "0"));
		long second = dao.insert(new DataDao.DataTo("b@host/r", "{\"msg\":\"2\"}", "3"));
		dao.insert(new DataDao.DataTo("c@host/r", "it's \"quoted\"", "0"));

		// Rows come back in insertion order, and the count column reads back as a string.
		List<DataDao.DataTo> rows = dao.get();
		assertEquals(3, rows.size());
		assertEquals("a@host/r", rows.get(0).getToId());
		assertEquals("{\"msg\":\"2\"}", rows.get(1).getMessage());
		assertEquals("3", rows.get(1).getCount());
		assertEquals("it's \"quoted\"", rows.get(2).getMessage());
		assertEquals(first, rows.get(0).getId());

		// update and delete return the number of rows touched: 1 for an existing id, and 0 for id
		// 999 or for a row already deleted. deleteAll returns how many rows it removed.
		assertEquals(1, dao.update((int) second, 4));
		assertEquals("4", dao.get().get(1).getCount());
		assertEquals(0, dao.update(999, 1));

		assertEquals(1, dao.delete((int) first));
		assertEquals(0, dao.delete((int) first));
		assertEquals(2, dao.get().size());
		assertEquals(2, dao.deleteAll());
		assertEquals(0, dao.get().size());
	}
}
