package at.dradatro.server.comm.resources.data.sportsession.v2;

/**
 * The last points and totals of a live session.
 */
public class RunSessionEndRequest extends LocationUpdateRequest
{
}
