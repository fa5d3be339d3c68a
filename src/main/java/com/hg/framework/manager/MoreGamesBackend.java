/*
 * More-games provider contract: init and dispose plus one displayMoreGames call.
 */
package com.hg.framework.manager;

public interface MoreGamesBackend
{
	public void init();
	public void dispose();
	public void displayMoreGames();
}
