/*
 * Gives a view access to the EditActivity that it reports its actions to.
 */
package jp.melnozo.amber_project_1;

public abstract interface EditActivityProvider
{
	public abstract EditActivity getActivity();
}
