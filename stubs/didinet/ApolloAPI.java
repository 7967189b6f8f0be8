// Stand-in for the maker's network engine SDK: the feature toggles the engine reads.
package didinet;

public interface ApolloAPI {
    Toggle getToggle(String key);

    Toggle getToggle(String key, boolean defaultAllow);

    interface Toggle {
        Toggle NONE = new Toggle() {
            @Override
            public String getName() {
                return "";
            }

            @Override
            public boolean allow() {
                return false;
            }

            @Override
            public Experiment getExperiment() {
                return Experiment.NONE;
            }

            @Override
            public Integer getLogRate() {
                return 0;
            }
        };

        String getName();

        boolean allow();

        Experiment getExperiment();

        Integer getLogRate();
    }

    interface Experiment {
        Experiment NONE = new Experiment() {
            @Override
            public <V> V getParam(String key, V defaultValue) {
                return defaultValue;
            }

            @Override
            public String getTestKey() {
                return "";
            }
        };

        <V> V getParam(String key, V defaultValue);

        String getTestKey();
    }
}
