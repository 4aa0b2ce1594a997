/*
 * Callback interface whose one method, onListsChanged, receives two lists.
 */
package com.SoltaNix.Passaros.Coleiro.femea;

import java.util.List;

public interface ListUpdateCallback
{

    public abstract void onListsChanged(List list, List list1);
}
