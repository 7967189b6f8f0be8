// Stand-in for the maker's HTTP SDK: receives the data of one HTTP exchange.
package didihttp;

public interface StatisticalCallback {
    void onStatisticalDataCallback(StatisticalContext context);
}
