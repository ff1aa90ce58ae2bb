[
  {"start": "2023-06-14 17:00", "end": "2023-06-14 18:00", "title": "Industry symposium: new lenses", "body": "Room C"},
  {"start": "2023-06-14 18:30", "end": "2023-06-14 19:30", "title": "Dry eye workshop", "body": "Room D"}
]
