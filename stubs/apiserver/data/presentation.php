<!DOCTYPE html>
<html><head><meta charset="utf-8"><title>Calrinex 2023</title></head>
<body><h1>Welcome to Calrinex 2023</h1><p>15 and 16 June, congress centre.</p></body></html>
