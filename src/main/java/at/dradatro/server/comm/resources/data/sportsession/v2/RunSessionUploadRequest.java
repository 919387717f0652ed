package at.dradatro.server.comm.resources.data.sportsession.v2;

/**
 * A local session sent up by the sync.
 */
public class RunSessionUploadRequest extends RunSessionDetails
{
}
