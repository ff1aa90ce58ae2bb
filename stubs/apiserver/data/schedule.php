[
  {"start": "2023-06-15 00:00", "end": "2023-06-15 00:00", "title": "Morning sessions"},
  {"start": "2023-06-15 09:00", "end": "2023-06-15 10:30", "title": "Opening lecture", "body": "<b>Room A</b>, welcome by the chair", "url": "https://www.example.org/opening"},
  {"start": "2023-06-15 11:00", "end": "2023-06-15 12:30", "title": "Cornea round table", "body": "Room B", "detail": "<h1>Cornea round table</h1><p>Five cases discussed by the panel.</p>"},
  {"start": "2023-06-15 13:00", "end": "2023-06-15 13:45", "title": "Live surgery session", "body": "Main hall", "url": "calrinex://5"},
  {"start": "2023-06-16 00:00", "end": "2023-06-16 00:00", "title": "Friday"},
  {"start": "2023-06-16 09:30", "end": "2023-06-16 11:00", "title": "Cataract update", "body": "Room A", "url": "https://program.events-app.example/cataract-update"},
  {"start": "2023-06-16 12:00", "end": "2023-06-16 13:00", "title": "Closing ceremony", "body": "Main hall"}
]
