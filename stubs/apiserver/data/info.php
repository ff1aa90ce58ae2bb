{
  "smsQuestions": "+34 600 000 001",
  "whatsAppQuestions": "+34 600 000 002",
  "lineQuestions": "calrinex2023",
  "twitterHashtag": "calrinex2023",
  "facebookUser": "calrinexcongress",
  "twitterUser": "calrinex"
}
