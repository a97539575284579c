package com.norrolor.api.sc;

import java.util.ArrayList;

/**
 * Query of the team request: a new team with its name and member uids, or, with teamid set, a
 * change to that team.
 * JsonUtils.getUri sends the public fields; -1 and null ones are left out.
 */
public class ScTeamCreateUpdate {
	public int teamid = -1;
	public String name;
	public ArrayList<String> uids;
}
