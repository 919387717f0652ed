package at.dradatro.server.comm.resources.data.sportsession.v2;

/**
 * A session with the traces asked for.
 */
public class RunSessionDetailResponse extends RunSessionDetails
{
}
