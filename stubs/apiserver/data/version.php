{
  "version": "2023.1",
  "preSchedule": false,
  "onlineRegistrationUrl": "https://registration.example.org/calrinex2023",
  "header1Url": "https://www.example.org/sponsor-one",
  "header2Url": "https://www.example.org/sponsor-two",
  "satelitesCuadranteLink": "https://www.example.org/satellites.pdf",
  "satelitesCuadranteText": "Satellite symposia at a glance"
}
