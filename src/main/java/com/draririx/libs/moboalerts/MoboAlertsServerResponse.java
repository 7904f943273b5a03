package com.draririx.libs.moboalerts;

import java.util.ArrayList;

/**
 * The server's JSON answer, read by Gson: the ids to delete, the new or changed alerts and the
 * marker sent back as last_updated next time.
 */
public class MoboAlertsServerResponse
{
	public long minTimeBetweenAlerts;
	public int[] delete;
	public ArrayList<MoboAlert> alerts;
	public String updated;
}
