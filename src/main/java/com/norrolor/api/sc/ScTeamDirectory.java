package com.norrolor.api.sc;

/**
 * Query of the directory request: teamid narrows the list of users to one team.
 * JsonUtils.getUri sends the public fields; -1 and null ones are left out.
 */
public class ScTeamDirectory {
	public int teamid = -1;
}
