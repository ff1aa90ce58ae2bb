[
  {"url": "https://www.example.org/sponsor-ad", "showSeconds": 4, "image": "https://localhost:8443/api/ads/ad1.png"}
]
