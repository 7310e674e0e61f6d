/*
 * Stand-in for WebSphere's older PMI statistic type (com.ibm.websphere.pmi.stat.Statistic). Every
 * statistic the stand-in makes is one, so arrays of them read as management statistics, as
 * WSStatistic and as this type alike.
 */
package com.ibm.websphere.pmi.stat;

public interface Statistic extends WSStatistic {
}
