[
  {"img": "https://localhost:8443/api/logos/level3.png", "url": "https://www.example.org/partner-bronze", "level": 3},
  {"img": "https://localhost:8443/api/logos/level1.png", "url": "https://www.example.org/partner-gold", "level": 1},
  {"img": "https://localhost:8443/api/logos/level2a.png", "url": "https://www.example.org/partner-silver-a", "level": 2},
  {"img": "https://localhost:8443/api/logos/level4.png", "url": "https://www.example.org/exhibitor", "level": 4},
  {"img": "https://localhost:8443/api/logos/level2b.png", "url": "https://www.example.org/partner-silver-b", "level": 2}
]
