package standin;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.HashMap;
import java.util.Map;

import org.springframework.kafka.test.EmbeddedKafkaBroker;

/**
 * Stand-in for the surroundings of the data service, the DAS and the NCS: a Kafka broker
 * (spring-kafka-test's embedded broker, topics auto-created, ZooKeeper on a random port), MongoDB
 * (mongo-java-server's in-memory backend) and the maker's HTTP services ({@link StandinHttp}), all
 * on 127.0.0.1. Options: --kafka.port=9092 --mongo.port=27017 --http.port=8090 --devices=FILE
 * --history=FILE (without a file, the samples shipped in the jar).
 */
public class Standin {

	public static void main(String[] args) throws Exception {
		Map<String, String> options = new HashMap<>();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (!arg.startsWith("--") || eq < 0) {
				throw new IllegalArgumentException("expected --name=value, got " + arg);
			}
			options.put(arg.substring(2, eq), arg.substring(eq + 1));
		}
		int kafkaPort = Integer.parseInt(options.getOrDefault("kafka.port", "9092"));
		int mongoPort = Integer.parseInt(options.getOrDefault("mongo.port", "27017"));
		int httpPort = Integer.parseInt(options.getOrDefault("http.port", "8090"));
		StandinHttp http = new StandinHttp(options.get("devices"), options.get("history"));

		String listener = "PLAINTEXT://127.0.0.1:" + kafkaPort;
		EmbeddedKafkaBroker kafka = new EmbeddedKafkaBroker(1, false, 1).kafkaPorts(kafkaPort)
				.brokerProperty("listeners", listener).brokerProperty("advertised.listeners", listener);
		kafka.afterPropertiesSet();
		MongoServer mongo = new MongoServer(new MemoryBackend());
		mongo.bind("127.0.0.1", mongoPort);
		http.start(httpPort);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			http.stop();
			mongo.shutdown();
			kafka.destroy();
		}));
		System.out.println("stand-in ready: kafka 127.0.0.1:" + kafkaPort + ", mongodb 127.0.0.1:" + mongoPort
				+ ", http 127.0.0.1:" + httpPort);
	}
}
