/*
 * Answers two JSON endpoints over HTTP on a loopback port picked by the system. The constructor
 * binds and starts the server, weatherUrl and forecastUrl read that bound port back, and stop
 * releases it. Each handler takes its coordinates from the query through param or from the path.
 * It then formats its JSON with Locale.ROOT, so decimals always use a dot, and writes it as a 200
 * response through send.
 */
package weatherstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stand-in for the two outside weather services, on 127.0.0.1 at a free port. Every value is
 * computed from the request's coordinates (and units):
 * - GET /weather?lat=..&lon=..&cnt=..: current weather near the point, in the shape WeatherResponse
 *   reads (Kelvin, m/s, humidity in percent, icons like "01d").
 * - GET /forecast/LAT,LNG[?units=si]: eight days of forecast in the shape ForecastResponse reads,
 *   in US units (°F, mph, inches/hour) unless units=si (°C, m/s, mm/hour).
 * Point the app at it with the "weatherUrl" and "forecastUrl" preferences.
 */
public class WeatherServiceStandIn {
	private final HttpServer server;

	public WeatherServiceStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/weather", this::current);
		server.createContext("/forecast/", this::forecast);
		server.start();
	}

	public String weatherUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/weather";
	}

	public String forecastUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/forecast/";
	}

	public void stop() {
		server.stop(0);
	}

	private static String param(String query, String name, String fallback) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return fallback;
	}

	private void current(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		double lat = Double.parseDouble(param(query, "lat", "0"));
		double lng = Double.parseDouble(param(query, "lon", "0"));
		int cnt = Integer.parseInt(param(query, "cnt", "1"));
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < cnt; i++) {
			// Station i lies 0.1 degree further north for each step, about 11.1 km.
			double stationLat = lat + i * 0.1;
			double temp = 303.15 - 0.6 * Math.abs(stationLat) + 2 * Math.sin(Math.toRadians(lng));
			double humidity = 30 + Math.abs(stationLat * 7 + lng * 3) % 60;
			String icon = temp < 268 ? "13d" : humidity > 80 ? "10d" : Math.abs(stationLat) < 30 ? "01d" : "03d";
			String description = icon.equals("13d") ? "light snow" : icon.equals("10d") ? "light rain"
					: icon.equals("01d") ? "sky is clear" : "scattered clouds";
			list.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT,
					"{\"distance\":%.1f,\"main\":{\"temp\":%.2f,\"temp_min\":%.2f,\"temp_max\":%.2f,\"humidity\":%.0f},"
					+ "\"wind\":{\"speed\":%.1f,\"deg\":%.0f},\"weather\":[{\"icon\":\"%s\",\"description\":\"%s\"}]}",
					i * 11.1, temp, temp - 2, temp + 3, humidity, (Math.abs(lat) + Math.abs(lng)) % 12,
					(lng + 360) % 360, icon, description));
		}
		send(exchange, "{\"cod\":\"200\",\"message\":0.01,\"calctime\":\"0.02\",\"cnt\":" + cnt + ",\"list\":[" + list + "]}");
	}

	private void forecast(HttpExchange exchange) throws IOException {
		String[] point = exchange.getRequestURI().getPath().substring("/forecast/".length()).split(",");
		double lat = Double.parseDouble(point[0]);
		double lng = Double.parseDouble(point[1]);
		boolean si = "si".equals(param(exchange.getRequestURI().getQuery(), "units", "us"));
		long today = System.currentTimeMillis() / 1000 / 86400 * 86400;
		StringBuilder data = new StringBuilder();
		double lowest = Double.MAX_VALUE;
		double highest = -Double.MAX_VALUE;
		for (int i = 0; i < 8; i++) {
			double maxC = 32 - 0.6 * Math.abs(lat) + 3 * Math.cos(i + lng);
			double minC = maxC - 6 - i % 3;
			double precipMm = (Math.abs(lat) + i) % 5 * 0.3;
			double windMs = 2 + (Math.abs(lat + lng) + i) % 8;
			String icon = maxC < 0 ? "snow" : precipMm > 0.9 ? "rain" : i % 2 == 1 ? "partly-cloudy-day" : "clear-day";
			String summary = icon.equals("snow") ? "Snow" : icon.equals("rain") ? "Rain" : i % 2 == 1 ? "Partly cloudy" : "Clear";
			double min = si ? minC : minC * 9 / 5 + 32;
			double max = si ? maxC : maxC * 9 / 5 + 32;
			lowest = Math.min(lowest, min);
			highest = Math.max(highest, max);
			data.append(i == 0 ? "" : ",").append(String.format(Locale.ROOT,
					"{\"time\":%d,\"summary\":\"%s\",\"icon\":\"%s\",\"temperatureMin\":%.2f,\"temperatureMax\":%.2f,"
					+ "\"precipIntensity\":%.3f,\"humidity\":%.2f,\"windSpeed\":%.2f,\"windBearing\":%.0f}",
					today + i * 86400L, summary, icon, min, max, si ? precipMm : precipMm / 25.4,
					0.3 + (Math.abs(lng) + i * 7) % 60 / 100, si ? windMs : windMs * 2.23694, (lng + 360 + 20 * i) % 360));
		}
		send(exchange, String.format(Locale.ROOT, "{\"daily\":{\"summary\":\"Temperatures from %.0f to %.0f degrees this week.\","
				+ "\"icon\":\"clear-day\",\"data\":[%s]}}", lowest, highest, data));
	}

	private static void send(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
