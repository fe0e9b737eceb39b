/* Stand-in for Folia's RegionizedServer: only its presence matters, as the marker of a Folia server. */
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
}
