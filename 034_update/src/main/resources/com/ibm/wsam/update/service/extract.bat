@echo off
rem extract.bat <path>: prints the short (8.3) form of the path.
for %%I in ("%~1") do echo %%~sI
