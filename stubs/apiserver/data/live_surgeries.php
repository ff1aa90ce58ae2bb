[
  {"start": "2023-06-15 15:00", "end": "2023-06-15 16:00", "title": "Femtosecond cataract surgery", "body": "Operating room 1", "url": "https://stream.example.org/or1"},
  {"start": "2023-06-16 15:00", "end": "2023-06-16 16:30", "title": "Corneal transplant", "body": "Operating room 2", "detail": "<p>Broadcast from the university hospital.</p>"}
]
