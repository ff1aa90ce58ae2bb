[
  {"nombre": "Dr. Ana García", "localidad": "Alicante"},
  {"nombre": "Dr. Luis Pérez", "localidad": "Valencia"},
  {"nombre": "Dra. Marta Soler", "localidad": "Barcelona"}
]
