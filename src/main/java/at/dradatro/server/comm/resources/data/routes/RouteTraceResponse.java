/*
 * Wraps one TraceData as routeTrace; because the field's type is TraceData, a subclass such as
 * GpsTraceData or AvgMaxTraceData can be stored as well.
 */
package at.dradatro.server.comm.resources.data.routes;

/**
 * A route's encoded trace.
 */
public class RouteTraceResponse
{
	private at.dradatro.server.comm.resources.data.sportsession.part.TraceData routeTrace;

	public at.dradatro.server.comm.resources.data.sportsession.part.TraceData getRouteTrace()
	{
		return routeTrace;
	}

	public void setRouteTrace(at.dradatro.server.comm.resources.data.sportsession.part.TraceData routeTrace)
	{
		this.routeTrace = routeTrace;
	}
}
