package com.activeandroid;

/**
 * Stand-in for ActiveAndroid's Model: the base of a class stored as one row of its @Table, with a
 * column for each @Column field. save inserts the row the first time and updates it afterwards;
 * rows read by a query come back as instances built with the no-argument constructor.
 */
public abstract class Model {

	/** Row id in the Id column; null until the row is first saved. */
	private Long mId;

	public final void save() {
		TableInfo info = TableInfo.of(getClass());
		if (mId == null) {
			mId = ActiveAndroid.getDatabase().insertOrThrow(info.getName(), null, info.toValues(this));
		} else {
			ActiveAndroid.getDatabase().update(info.getName(), info.toValues(this), TableInfo.ID + " = ?",
					new String[] { mId.toString() });
		}
	}

	final void setRowId(long id) {
		mId = id;
	}
}
