[
  {"type": "calrinex", "name": "Congress centre", "description": "Venue of the conference", "latitude": 38.266944, "longitude": -0.698333},
  {"type": "hotel", "name": "Hotel Palmeral", "description": "Official hotel, 10 minutes on foot", "latitude": 38.2685, "longitude": -0.6971},
  {"type": "restaurant", "name": "La Taberna", "description": "", "latitude": 38.2651, "longitude": -0.7002},
  {"type": "parking", "name": "Parking Centro", "description": "Open 24 hours", "latitude": 38.2660, "longitude": -0.6990},
  {"type": "airport", "name": "Airport", "description": "Shuttle every 30 minutes", "latitude": 38.2822, "longitude": -0.5582},
  {"type": "museum", "name": "City museum", "description": "Free entry with the badge", "latitude": 38.2672, "longitude": -0.6955},
  {"type": "garden", "name": "Palm garden", "description": "Guided walk on Friday", "latitude": 38.2640, "longitude": -0.6930}
]
